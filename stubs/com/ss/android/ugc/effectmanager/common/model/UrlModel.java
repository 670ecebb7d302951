/* Stand-in for the effect manager SDK (an outside SDK no registry serves): plain, with the members the app calls. */
package com.ss.android.ugc.effectmanager.common.model;

public class UrlModel {
}
