/*
 * Holds key listeners for program, channel and live channel items, shared by presenters that
 * extend this class. The three interfaces have the same onKey signature but are separate types, so
 * a listener is kept for each kind of item. All three listeners are static fields, so every
 * instance and subclass reads and writes the same three values.
 */
package androidx.leanback.widget;

import android.view.KeyEvent;
import android.view.View;

public abstract class PresenterExtended extends Presenter{
	public interface OnKeyListenerForProgram {
		boolean onKey(Object item, View view, int keyCode, KeyEvent event);
	}

	public interface OnKeyListenerForChannel {
		boolean onKey(Object item, View view, int keyCode, KeyEvent event);
	}
	
	public interface OnKeyListenerForLiveChannel {
		boolean onKey(Object item, View view, int keyCode, KeyEvent event);
	}
	
	/**
	 * Static, so one listener per kind serves every presenter; each starts as null until a setter
	 * is called.
	 */
	static OnKeyListenerForProgram onKeyListenerForProgram;
	static OnKeyListenerForChannel onKeyListenerForChannel;
	static OnKeyListenerForLiveChannel onKeyListenerForLiveChannel;
	
	public static OnKeyListenerForChannel getOnKeyListenerForChannel() {
		return onKeyListenerForChannel;
	}

	/**
	 * An instance method writing a static field: calling it on any presenter replaces the listener
	 * that all presenters see.
	 */
	public void setOnKeyListenerForChannel(
			OnKeyListenerForChannel onKeyListenerForChannel) {
		PresenterExtended.onKeyListenerForChannel = onKeyListenerForChannel;
	}
	
	public static OnKeyListenerForLiveChannel getOnKeyListenerForLiveChannel() {
		return onKeyListenerForLiveChannel;
	}

	public void setOnKeyListenerForLiveChannel(
			OnKeyListenerForLiveChannel onKeyListener) {
		PresenterExtended.onKeyListenerForLiveChannel = onKeyListener;
	}

	public static OnKeyListenerForProgram getOnKeyListenerForProgram() {
		return onKeyListenerForProgram;
	}
	
	public void setOnKeyListenerForProgram(
			OnKeyListenerForProgram onKeyListener) {
		PresenterExtended.onKeyListenerForProgram = onKeyListener;
	}
}
