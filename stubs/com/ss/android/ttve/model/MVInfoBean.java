/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves): an MV's size and frame rate. */
package com.ss.android.ttve.model;

public class MVInfoBean {
    public int width;
    public int height;
    public int fps;
}
