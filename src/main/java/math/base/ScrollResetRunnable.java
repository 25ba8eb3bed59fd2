/*
 * Moves the worksheet list back to its first row and nudges it down by 100 pixels. It then
 * attaches the fab helper as the list's touch listener.
 */
package math.base;

class ScrollResetRunnable implements Runnable {
    final WorksheetFragment fragment;


    ScrollResetRunnable(WorksheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.recyclerView.scrollToPosition(0);
        fragment.recyclerView.scrollBy(0, 100);
        fragment.recyclerView.setOnTouchListener(fragment.fabHelper);
    }
}
