/*
 * Runnable that, when run, asks the owning fragment's search input to take focus.
 */
package app.quickorder;

public class FocusRequestRunnable implements Runnable {
    public final QuickOrderFragment owner;

    public FocusRequestRunnable(QuickOrderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.searchInput.requestFocus();
    }
}
