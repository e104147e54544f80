/*
 * Fans out face-engine events to every registered listener, in the order they registered. Adding
 * and removing listeners is synchronized; each notify method passes its argument unchanged to the
 * matching callback.
 */
package com.mirerio.antifake;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FaceEngineObject {
	private List<OnFaceEngineListener> onFaceEngineListenerList = new ArrayList<OnFaceEngineListener>();
	
	/**
	 * A null listener throws NullPointerException, and a listener already in the list (by equals)
	 * is not added a second time, so it is called once per event.
	 */
	public synchronized void registFaceEngineListener(OnFaceEngineListener l) {
		if (l == null) {
			throw new NullPointerException();
		}
		if (!onFaceEngineListenerList.contains(l)) {
			onFaceEngineListenerList.add(l);
		}
	}
	
	/**
	 * Removing a listener that is not registered leaves the list unchanged.
	 */
	public synchronized void unregistFaceEngineListener(OnFaceEngineListener l) {
		onFaceEngineListenerList.remove(l);
	}
	
	/**
	 * With no listeners registered, this and the other notify methods do nothing.
	 */
	public void notifyListenersOnOrderPublish(int event) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onOrderPublish(event);
		}
	}
	
	public void notifyListenersOnNoOrderPublished(int event) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onNoOrderPublished(event);
		}
	}
	
	public void notifyListenersOnFaceVerify(Bitmap bitmap) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onFaceVerify(bitmap);
		}
	}
	
	public void notifyListenersIsFakeBody(boolean isFake) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.isFakeBody(isFake);
		}
	}
	
	public void notifyListenersOnTerminate(int code) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onTerminate(code);
		}
	}
	
	public void notifyListenersOnErrorImage(Bitmap bitmap, int code) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onErrorImage(bitmap, code);
		}
	}
	
	public void notifyListenersOnLowQuality(Bitmap bitmap, float quality) {
		for (OnFaceEngineListener l : onFaceEngineListenerList) {
			l.onLowQuality(bitmap, quality);
		}
	}
	
}
