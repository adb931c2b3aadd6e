/*
 * Runnable that, when run, restarts automatic paging on the AutoScrollViewPager passed to its
 * constructor.
 */
package app.home.main;

import com.github.demono.AutoScrollViewPager;

public class AutoScrollTask implements Runnable {
    public final AutoScrollViewPager pager;

    public AutoScrollTask(HomeFragment fragment, AutoScrollViewPager scrollViewPager) {
        pager = scrollViewPager;
    }

    @Override
    public void run() {
        pager.startAutoScroll();
    }
}
