/*
 * Receives an activity result as request code, result code and Intent.
 */
package ObdaRen.Library;

import android.content.Intent;

public interface IActivityResultListener
{
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
