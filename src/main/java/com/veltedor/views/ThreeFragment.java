/*
 * Runs a slide-to-enter screen: dragging a SeekBar reveals eight text views one by one, while a
 * ninth view shows only near the start. Reaching 100 on the bar, or tapping the ninth view while
 * the guide flag is set, stores the flag as false in shared preferences and, after a short Timer
 * delay, starts MainActivity and finishes the host activity. Releasing the bar below 100 starts a
 * background loop that posts messages to a Handler, which redraws the views and moves the bar
 * back. m_iSide is the state they share: the bar listener writes it, the Handler decrements it,
 * and the loop reads it. onCreateView must finish before the bar can move, because showWelcome
 * touches every view.
 */
package com.veltedor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.GestureSlideActivity;
import com.veltedor.btlinker.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ThreeFragment extends Fragment {

	View view;

	TextView welcome1, welcome2, welcome3, welcome4, welcome5, welcome6,
			welcome7, welcome8, welcome9;
	TextView openView;

	Animation shake;

	private SeekBar mSeekBar;

	/**
	 * Last bar position seen; written on the UI thread and read by the loop in runThread on its
	 * own thread.
	 */
	int m_iSide = 0;
	boolean m_bSide = true;
	public static final int m_iMessage = 1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case m_iMessage:
				showWelcome(m_iSide);
				// The post-decrement passes the value before lowering, so the bar is set to the
				// position just drawn by showWelcome.
				mSeekBar.setProgress(m_iSide--);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_gesture_slide_third, null);

		welcome9 = (TextView) view.findViewById(R.id.tv_welcome9);
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		welcome9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is a static on GestureSlideActivity; once cleared here, later taps do
				// nothing.
				if (GestureSlideActivity.mbGuide == true) {
					GestureSlideActivity.mbGuide = false;
					// commit writes the preference synchronously, so the stored value is settled
					// before the Timer is scheduled.
					SharedPreferences sp = getActivity()
							.getSharedPreferences("BTLinkerGuideInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("guide", GestureSlideActivity.mbGuide);
					editor.commit();
					welcome9.startAnimation(shake);
					// Each Timer owns a thread; cancelling it inside run ends that thread after
					// this single task.
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread, not the UI thread. getActivity() returns
							// null if the fragment was detached before the delay ran out; then
							// nothing opens.
							Activity activity = getActivity();
							if (activity != null) {
								Intent intent = new Intent(activity,
										MainActivity.class);
								activity.startActivity(intent);
								activity.finish();
							}

							timer.cancel();
						}
					};
					// The 500 ms delay runs while the shake animation plays on welcome9.
					timer.schedule(timerTask, 500);
				}
			}
		});

		// Must precede the bar listener's first call, since showWelcome reads welcome1 to
		// welcome8.
		initUi();

		// some view's onclick lisenter
		openView = (TextView) view.findViewById(R.id.open_main);
		openView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Called when the thumb is released; the return slide starts only if the stored
				// position is below 100.
				showDONGHUA(m_iSide);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Unlike the tap path, this branch does not check the flag first; it clears and
				// stores it whenever 100 is reached, and exits after 200 ms.
				if (progress == 100) {
					GestureSlideActivity.mbGuide = false;
					SharedPreferences sp = getActivity()
							.getSharedPreferences("BTLinkerGuideInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("guide", GestureSlideActivity.mbGuide);
					editor.commit();
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							Activity activity = getActivity();
							if (activity != null) {
								Intent intent = new Intent(activity,
										MainActivity.class);
								activity.startActivity(intent);
								activity.finish();
							}

							timer.cancel();
						}
					};
					timer.schedule(timerTask, 200);

				}
				// Views are updated for every progress value, including 100, before the position
				// is stored.
				showWelcome(progress);
				m_iSide = progress;
			}
		});

		// some view's onclick lisenter ends.

		return view;
	}

	/**
	 * At 100 the exit timer handles leaving the screen, so no return slide is started; below that,
	 * the bar is sent back toward position 2.
	 */
	void showDONGHUA(int iProgress) {
		if (iProgress < 100)
			runThread(2);
	}

	/**
	 * Maps a position to visibility in bands of ten. For example, 30 falls in 25 to 34, so
	 * welcome1 to welcome3 show and the rest hide. welcome9 shows only for 0 to 4. For values
	 * below 0 or above 100, welcome9 is hidden and the first eight keep their current state.
	 */
	void showWelcome(int iProgress) {

		if (iProgress >= 0 && iProgress < 5) {
			welcome9.setVisibility(View.VISIBLE);
		}

		else {
			welcome9.setVisibility(View.GONE);
		}

		if (iProgress >= 0 && iProgress < 5) {
			welcome1.setVisibility(View.GONE);
			welcome2.setVisibility(View.GONE);
			welcome3.setVisibility(View.GONE);
			welcome4.setVisibility(View.GONE);
			welcome5.setVisibility(View.GONE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 5 && iProgress < 15) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.GONE);
			welcome3.setVisibility(View.GONE);
			welcome4.setVisibility(View.GONE);
			welcome5.setVisibility(View.GONE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 15 && iProgress < 25) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.GONE);
			welcome4.setVisibility(View.GONE);
			welcome5.setVisibility(View.GONE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 25 && iProgress < 35) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.GONE);
			welcome5.setVisibility(View.GONE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 35 && iProgress < 45) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.VISIBLE);
			welcome5.setVisibility(View.GONE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 45 && iProgress < 55) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.VISIBLE);
			welcome5.setVisibility(View.VISIBLE);
			welcome6.setVisibility(View.GONE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 55 && iProgress < 65) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.VISIBLE);
			welcome5.setVisibility(View.VISIBLE);
			welcome6.setVisibility(View.VISIBLE);
			welcome7.setVisibility(View.GONE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 65 && iProgress < 75) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.VISIBLE);
			welcome5.setVisibility(View.VISIBLE);
			welcome6.setVisibility(View.VISIBLE);
			welcome7.setVisibility(View.VISIBLE);
			welcome8.setVisibility(View.GONE);
		}

		else if (iProgress >= 75 && iProgress <= 100) {
			welcome1.setVisibility(View.VISIBLE);
			welcome2.setVisibility(View.VISIBLE);
			welcome3.setVisibility(View.VISIBLE);
			welcome4.setVisibility(View.VISIBLE);
			welcome5.setVisibility(View.VISIBLE);
			welcome6.setVisibility(View.VISIBLE);
			welcome7.setVisibility(View.VISIBLE);
			welcome8.setVisibility(View.VISIBLE);
		}
	}

	// Slides the bar back step by step until it reaches the given position.
	private void runThread(final int count) {
		// Each pass sleeps 5 ms and then posts one message, so the Handler redraws about every 5
		// ms while m_iSide stays above count. An interrupt is printed and the loop continues.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// m_iSide is read from this thread on each pass; the loop ends only once the
				// UI-thread updates bring it to count or below.
				while (m_iSide > count) {
					try {
						Thread.sleep(5);
						handler.sendEmptyMessage(m_iMessage);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Looks up the eight stepped views and hides them all, which matches what showWelcome draws
	 * for position 0.
	 */
	void initUi() {
		welcome1 = (TextView) view.findViewById(R.id.tv_welcome1);
		welcome2 = (TextView) view.findViewById(R.id.tv_welcome2);
		welcome3 = (TextView) view.findViewById(R.id.tv_welcome3);
		welcome4 = (TextView) view.findViewById(R.id.tv_welcome4);
		welcome5 = (TextView) view.findViewById(R.id.tv_welcome5);
		welcome6 = (TextView) view.findViewById(R.id.tv_welcome6);
		welcome7 = (TextView) view.findViewById(R.id.tv_welcome7);
		welcome8 = (TextView) view.findViewById(R.id.tv_welcome8);

		welcome1.setVisibility(View.GONE);
		welcome2.setVisibility(View.GONE);
		welcome3.setVisibility(View.GONE);
		welcome4.setVisibility(View.GONE);
		welcome5.setVisibility(View.GONE);
		welcome6.setVisibility(View.GONE);
		welcome7.setVisibility(View.GONE);
		welcome8.setVisibility(View.GONE);
	}

}
