/*
 * Plays the panoramic video named by the "url" string in the host activity's "extra" intent
 * bundle, with the action bar hidden. getContentView builds a SphericalRenderer with a fish-eye
 * strategy and an IJK-type player, attaches it to the PanoramaView and sets the player to loop and
 * start once prepared. isStarted records whether playback has begun, so onPause and onResume touch
 * the player only after that, while the renderer is paused and resumed in every case. A
 * bright-screen wake lock is acquired on each resume and released on each pause.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melsatra.insta360.sdk.render.exception.StopRenderException;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.IPanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.SphericalRenderer;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.source.SourceFactory;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.zenbefen.android.factory.base.BaseSimpleFragment;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class VrpdFragment extends BaseSimpleFragment {
	IPanoRenderer mRenderer;
	PanoramaView mPanoramaView;

	private PowerManager.WakeLock mWakeLock;
	private boolean isStarted = false;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getContentView(LayoutInflater inflater) {
		View viewc = inflater.inflate(R.layout.activity_player,null);
		// The intent must carry an "extra" bundle; without it getBundleExtra returns null and
		// getString throws.
		Bundle mbundle = getActivity().getIntent().getBundleExtra("extra");
		String url = mbundle.getString("url");
		mPanoramaView = (PanoramaView) viewc.findViewById(R.id.surfaceView);
		mPanoramaView.setFrameRate(60.0);
		// The GL surface is redrawn only on request rather than continuously.
		mPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		try {
			IPlayerFactory playerFactory = new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_IJKPLAYER);
		     mRenderer = new SphericalRenderer(mContext,SourceFactory.create(url),
					new FishEyeStrategy(), playerFactory);
		     mPanoramaView.setRenderer(mRenderer);
		     mRenderer.setFinger(false);
		     mRenderer.setSingle(false);
		     setPlayerLoopingAndListener();
		} catch (StopRenderException e) {
			Toast.makeText(mContext, "暂时不支持这种类型文件", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		return viewc;
	}
    
	private void setPlayerLoopingAndListener() {
		// Without a delegate and player no listener is set, so nothing auto-starts and isStarted
		// stays false.
		final PlayerDelegate delegate = mRenderer.getPlayerDelegate();
		if (delegate != null && delegate.getPlayer() != null) {
			delegate.setLooping(true);
			delegate.setOnCompletionListener(new ISurfacePlayer.OnCompletionListener() {
				@Override
				public void onCompletion(ISurfacePlayer sp) {
					isStarted = false;
				}
			});
			delegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
				@Override
				public void onPrepared(ISurfacePlayer sp) {
					delegate.start();
					isStarted = true;
				}
			});
			delegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
				@Override
				public void onStopped() {
				}
				@Override
				public void onPaused() {
				}

				@Override
				public void onPlaying() {
				}
				@Override
				public void onPositionChanged(long cur, long duration) {
				}
			});
			delegate.setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(ISurfacePlayer sp) {
				}
			});
			delegate.setOnErrorListener(new ISurfacePlayer.OnErrorListener() {
				@Override
				public boolean onError(ISurfacePlayer sp, int what, int extra) {
					return false;
				}
			});
		}
	}

	@Override
	public void onPause() {
		if (mRenderer != null) {
			mRenderer.pause();
			if (isStarted && mRenderer.getPlayerDelegate() != null) {
				mRenderer.getPlayerDelegate().pause();
			}
		}
		super.onPause();
		// Released after the renderer and player are paused; the next resume creates a new lock.
		releaseWakeLock();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mRenderer != null) {
			if (isStarted &&  mRenderer.getPlayerDelegate() != null) {
				mRenderer.getPlayerDelegate().resume();
			}
			mRenderer.resume();
		}
		acquireWakeLock(false);
	}

	@Override
	public void onDestroy() {
		if (mRenderer != null) {
			Log.i("render", "activity onDestroy");
			if (mRenderer.getPlayerDelegate() != null) {
				// The player is destroyed before the renderer that owns it.
				mRenderer.getPlayerDelegate().destroy();
			}
			mRenderer.onDestroy();
		}
		super.onDestroy();
	}

	private void acquireWakeLock(boolean keepScreenOn) {
		if (keepScreenOn) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			int levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
			mWakeLock = pm.newWakeLock(levelAndFlags, "TestApp");
			try {
				mWakeLock.acquire();
			} catch (SecurityException e) {
				String msg = "You have to add\n\t" + "<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\n"
						+ "to your AndroidManifest.xml !";
				Log.e("error", msg);
			}
		}
	}

	private void releaseWakeLock() {
		// Releasing a lock that is not held throws, hence the isHeld check, which also covers a
		// pause with no earlier resume.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
