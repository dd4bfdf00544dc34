/*
 * Declares two callbacks for adding and removing a fragment, each passed with an integer fragment
 * type.
 */
package com.cydabex.speedmeter.common;

import android.support.v4.app.Fragment;

public interface InterfaceFragementLocalManager {
	public void addNewFragment(Fragment fragmentToBeAdded, int fragmentType);	
	public void removeFragment(Fragment fragmentToRemove, int fragmentType);
}
