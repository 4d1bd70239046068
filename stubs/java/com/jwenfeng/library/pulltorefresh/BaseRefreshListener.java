// Stand-in for the jwenfeng pull-to-refresh library: what a pull asks for.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {

    void refresh();

    void loadMore();
}
