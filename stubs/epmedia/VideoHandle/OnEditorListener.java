// Stand-in for EpMedia's VideoHandle.OnEditorListener (an outside library no registry serves).
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
