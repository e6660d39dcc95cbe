package app.actions;

/**
 * A screen that opens a file to print; MainActivity's Ctrl+O calls pickFile() on the current one.
 */
public interface FilePickerCallback {
    void pickFile();
}
