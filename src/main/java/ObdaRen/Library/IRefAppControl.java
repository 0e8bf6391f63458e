/*
 * Declares control over a section model and view: stepping the level up or down, getting and
 * setting the mode, selecting or parenting an item by index under three flags, and reloading the
 * list.
 */
package ObdaRen.Library;

public interface IRefAppControl {

	void decrement();

	void increment();

	int getModelMode();

	void setModelMode(int nMode);

	void setRefAppModel(IRefAppSectionModel oModel);
	void setRefAppView(IRefAppView oView);

	void selectItem(int nIndex, boolean bSpecial, boolean bMultiple, boolean bExclusive);
	void selectItem(int nIndex, int nImageRef, boolean bSpecial, boolean bMultiple, boolean bExclusive);
	
	void setAsParentItem(int nIndex, boolean bSpecial, boolean bMultiple, boolean bExclusive);
	
	public void reloadList();

}
