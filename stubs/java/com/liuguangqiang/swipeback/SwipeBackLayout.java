// Stand-in for the SwipeBack library's layout: only its DragEdge enum is used by the app.
package com.liuguangqiang.swipeback;

/** Holds the edge a swipe-back drag must start from. */
public class SwipeBackLayout {

    public enum DragEdge { LEFT }
}
