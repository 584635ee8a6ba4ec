/*
 * Wraps a type and an object in a Pair and sends it to every observer; setChanged must come first,
 * because java.util.Observable skips notification otherwise.
 */
package com.torvirix.delta.utils;

import android.util.Pair;

import com.torvirix.delta.Consts;

import java.util.Observable;

public class MyObservable extends Observable {
 
	public void setChangement(Consts.TYPE type, String object)
	{
		Pair<Consts.TYPE,String> chg = new Pair<Consts.TYPE,String>(type, object);
	    setChanged();
	    notifyObservers(chg);
	}
}
