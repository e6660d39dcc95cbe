package app.actions;

/**
 * A screen that prints what it shows; MainActivity's Ctrl+P calls print() on the current one.
 */
public interface Printable {
    void print();
}
