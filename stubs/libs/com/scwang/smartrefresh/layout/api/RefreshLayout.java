/* Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout.api), not served: the
   type the listeners receive; the app calls its methods on SmartRefreshLayout itself. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
