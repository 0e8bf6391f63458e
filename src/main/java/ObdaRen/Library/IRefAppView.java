/*
 * Callbacks the section model uses to push changes to a view and ask it to reload.
 */
package ObdaRen.Library;

public interface IRefAppView {

	public abstract void update(IRefAppSectionModel model);

	public abstract void ReloadList();

	public abstract void setLoadNewList();
	public abstract void setLoadData();
	public abstract void setLoadChildren();
	
}
