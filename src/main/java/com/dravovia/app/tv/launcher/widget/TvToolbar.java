package com.dravovia.app.tv.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovia.app.tv.PlayHub.R;

import java.util.Timer;
import java.util.TimerTask;

// TV 工具条
public class TvToolbar extends LinearLayout {

	// The channel number text
	private TextView	channelNum;
	// The positive button
	private Button		positiveBtn;
	// The negative button
	private Button		negativeBtn;
	private Button		nextBtn;
	private Button		prevBtn;

	/**
	 * Milliseconds after the last digit before multi-digit entry ends.
	 */
	private static int	CHANNEL_INPUT_DELAY	= 2000;	// Delay before digit input for a channel number ends

	/**
	 * -1 cannot clash with a real channel, because channels are clamped to 1-255.
	 */
	private static final int	NO_SAVED_STATE		= -1;

	// The default channel number
	private final int	defaultChannel		= 0;
	// The current channel number
	private int			currentChannel		= defaultChannel;
	// The saved channel number, or NO_SAVED_STATE
	private int			savedChannelNum		= NO_SAVED_STATE;

	// The minimum channel number allowed
	private final int		minChannel		= 1;
	// The maximum channel number allowed
	private final int		maxChannel		= 255;
	// The active channel selection timer
	private Timer			channelInputTimer;

	private final Handler	mHandler		= new Handler();

	// The positive button handler
	private OnClickListener		positiveBtnListener;
	// The negative button handler
	private OnClickListener		negativeBtnListener;
	// The channel change handler
	private OnChannelChangeListener	channelChangeListener;

	/**
	 * True while the digit-entry window is open; the next digit is then appended to the current
	 * channel.
	 */
	private boolean	appeadChannelNumber	= false;

	Context	context;

	public TvToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_tv_toolbar, this, true);

		channelNum = (TextView) findViewById(R.id.channelNumber);
		positiveBtn = (Button) findViewById(R.id.btnPositive);
		negativeBtn = (Button) findViewById(R.id.btnNegative);
		nextBtn = (Button) findViewById(R.id.btnNext);
		prevBtn = (Button) findViewById(R.id.btnPrev);

		// Default 0 is below minChannel, so the display starts at 1. No listener is set yet, so
		// nothing is notified.
		setChannel(defaultChannel);

		initListeners();
	}

	public TvToolbar(Context context) {
		this(context, null);
	}

	private void initListeners() {
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called twice per click: once inside setChannel and once here.
				incrementChannel();
				notifyChannelChange();
			}
		});
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrementChannel();
				notifyChannelChange();
			}
		});
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveBtnListener != null) {
					positiveBtnListener.onClick();
				}
			}
		});
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeBtnListener != null) {
					negativeBtnListener.onClick();
				}
			}
		});
	}

	/**
	 * Set the channel number
	 * 
	 * @param channel - The channel number to display, clamped to the allowed range
	 */
	public void setChannel(int channel) {
		// Clamps instead of wrapping: 0 becomes 1 and 300 becomes 255. The listener is called on
		// every call, even when the value does not change.
		if (channel < minChannel) {
			channel = minChannel;
		}
		if (channel > maxChannel) {
			channel = maxChannel;
		}
		currentChannel = channel;
		channelNum.setText(Integer.toString(channel));
		if (channelChangeListener != null) {
			channelChangeListener.OnChannelChange(currentChannel);
		}
	}

	/**
	 * true records the clamped result as saved, which isDirty compares against; false clears it.
	 */
	public void setChannel(int channel, boolean setSavedState) {
		setChannel(channel);
		if (setSavedState) {
			savedChannelNum = currentChannel;
		} else {
			savedChannelNum = NO_SAVED_STATE;
		}
	}

	/**
	 * Increment the channel number
	 */
	public void incrementChannel() {
		setChannel(currentChannel + 1);
	}

	/**
	 * Decrement the channel number
	 */
	public void decrementChannel() {
		setChannel(currentChannel - 1);
	}

	/**
	 * Get the current channel number
	 */
	public int getChannel() {
		return currentChannel;
	}

	/**
	 * Set positive button
	 * 
	 * @param text - The text to be displayed on positive button
	 * @param listener - What to do when the positive button is clicked
	 */
	public void setPositiveButton(String text, OnClickListener listener) {
		positiveBtn.setText(text);
		positiveBtnListener = listener;
	}

	/**
	 * Set negative button
	 * 
	 * @param text - The text to be displayed on negative button
	 * @param listener - What to do when the negative button is clicked
	 */
	public void setNegativeButton(String text, OnClickListener listener) {
		negativeBtn.setText(text);
		negativeBtnListener = listener;
	}

	public void setOnChannelChangeListener(OnChannelChangeListener channelChangeListener) {
		this.channelChangeListener = channelChangeListener;
	}

	/**
	 * Allow channel changes as the channel up and down keys are pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent KEvent) {
		boolean result = false;
		switch (keyCode) {
			// At 255 or 1 the clamp keeps the channel where it is.
			case KeyEvent.KEYCODE_CHANNEL_UP:
				incrementChannel();
				result = true;
				break;

			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				decrementChannel();
				result = true;
				break;

			default:
				result = false;
		}
		return result;
	}

	/**
	 * Allow channel numbers to be entered digit by digit
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent KEvent) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// Digit from the keycode offset. With the window open on 12, pressing 3 gives
				// "123", which is 123. Because currentChannel is at most 255, the string has at
				// most four digits and cannot overflow int: 255 then 9 gives 2559, which is
				// clamped to 255.
				int keyValue = KEvent.getKeyCode() - KeyEvent.KEYCODE_0;
				String num = (appeadChannelNumber) ? Integer.toString(currentChannel) : "";
				int newChannel = Integer.parseInt(num + Integer.toString(keyValue));
				setChannel(newChannel);
				if ((newChannel < minChannel) || (newChannel > maxChannel)) {
					appeadChannelNumber = false;
					stopChannelInputTimer();
					notifyChannelChange();
				} else {
					// Each accepted digit restarts the two-second window.
					startChannelInputTimer();
				}
				result = true;
				break;
			// The change happened on key down; key up reports the current channel once more.
			case KeyEvent.KEYCODE_CHANNEL_UP:
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				result = true;
				if (channelChangeListener != null) {
					channelChangeListener.OnChannelChange(currentChannel);
				}
				break;
			default:
				result = false;
		}
		return result;
	}

	private void notifyChannelChange() {
		if (channelChangeListener != null) {
			channelChangeListener.OnChannelChange(currentChannel);
		}
	}

	/**
	 * Starts timer for channel number selection. Typically this will be called
	 * when a channel digit is entered. Digits entered before the timer expires
	 * are appended to the current channel number.
	 */
	private void startChannelInputTimer() {
		// Keeps at most one pending timer; the previous one is cancelled before a new one is
		// created.
		if (channelInputTimer != null) {
			stopChannelInputTimer();
		}
		appeadChannelNumber = true;
		channelInputTimer = new Timer();
		channelInputTimer.schedule(new ChannelInputTask(), CHANNEL_INPUT_DELAY);
	}

	/**
	 * Cancel the timer for channel input.
	 */
	private void stopChannelInputTimer() {
		// A cancelled Timer cannot schedule again, so startChannelInputTimer always creates a new
		// one. The field is not cleared here.
		channelInputTimer.cancel();
	}

	/**
	 * The timer task that is executed when channel selection time expires.
	 */
	private class ChannelInputTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the timer's own thread. Posting to mHandler, which is bound to the
			// constructing thread's looper, keeps the flag and listener calls on that thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					appeadChannelNumber = false;
					notifyChannelChange();
				}
			});
		}
	}

	/**
	 * This is called when the TvToolbar is no longer required.
	 */
	public void onDestroy() {
		// stopChannelInputTimer does not check for null, so callers must.
		if (channelInputTimer != null) {
			stopChannelInputTimer();
		}
	}

	/**
	 * Button click handler
	 */
	public interface OnClickListener {
		/**
		 * This method will be invoked when the button is clicked.
		 */
		public void onClick();
	}

	public interface OnChannelChangeListener {
		/**
		 * This method will be invoked when channel is changed.
		 */
		public void OnChannelChange(int channel);
	}

	/**
	 * Return a boolean value to indicate whether the channel number has been
	 * updated and pending a save.
	 * 
	 * @return true if channel number is pending a save
	 */
	@Override
	public boolean isDirty() {
		// Dirty only when a saved value exists and differs from the current one. For example,
		// saved 5 and current 7 is dirty; with no saved value it never is.
		return (savedChannelNum != NO_SAVED_STATE) && (savedChannelNum != currentChannel);
	}
}
