/*
 * Keeps an ordered list of sources with a current and a last selection, cycles through them in
 * either direction and notifies a weakly held controllable after each switch. The current source
 * is located by identity or by equal data; when it is not found, switching to the next one starts
 * again at index 0.
 */
package com.melsatra.insta360.sdk.render.source;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SourceManager {
	private ISource currentSource;
	private ISource lastSource;
	private List<ISource> sources = null;
	private Object lock = this; // the synchronized switches hold the same monitor
	/**
	 * Held weakly so the manager does not keep the controllable alive; each notification first
	 * checks that it is still reachable.
	 */
	private WeakReference<ISourceControllable> controllableRef;

	public SourceManager(ISourceControllable controllable) {
		sources = new ArrayList<>();
		controllableRef = new WeakReference<>(controllable);
	}

	/**
	 * 获取当前数据源，可能是null
	 */
	public ISource getCurrentSource() {
		return currentSource;
	}

	public void setCurrentSource(ISource currentSource) {
		this.currentSource = currentSource;
	}

	public ISource getLastSource() {
		return lastSource;
	}

	/**
	 * 切换下一个数据源
	 */
	public synchronized void switchNextSource() {
		// Does nothing when the list is empty or the controllable has been collected, leaving both
		// currentSource and lastSource untouched.
		if (getSourceSize() > 0 && controllableRef != null && controllableRef.get() != null) {
			int lastIndex = findSource(getCurrentSource());
			Log.i("SourceManager","lastIndex :" + lastIndex);
			// Wraps around: with three sources, a current at index 2 moves to 0, and an unfound
			// current gives -1 + 1 = 0.
			int index = (lastIndex + 1) % getSourceSize();
			Log.i("SourceManager","currentIndex :" + index + " sourceSize :" + getSourceSize());
			lastSource = currentSource;
			Log.i("SourceManager","mLastSource :" + (lastSource == null ? null : lastSource.getData()));
			currentSource = sources.get(index);
			Log.i("SourceManager","mCurrentSource :" + currentSource.getData().toString());
			controllableRef.get().setSourceDirty();
		}
	}

	public int findSource(ISource source) {
		synchronized (lock) {
			for (int i = 0; i < sources.size(); i++) {
				// Null entries and a null query never match, so a null source yields -1.
				if (source == null || sources.get(i) == null) {
					continue;
				}

				// equals is tried first; failing that, equal data also counts as a match, so two
				// source objects wrapping equal data are treated as the same.
				if (sources.get(i).equals(source)) {
					return i;
				}
				// 数据相同也视为同一数据源
				if (sources.get(i).getData().equals(source.getData())) {
                    return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 切换前一个数据源
	 */
	public synchronized void switchPrevSource() {
		if (getSourceSize() > 0 && controllableRef != null && controllableRef.get() != null) {
			int index = findSource(getCurrentSource());
			// Adding the size before the modulo keeps the result non-negative: with three sources,
			// index 0 becomes (0 - 1 + 3) % 3 = 2.
			index = (index - 1 + getSourceSize()) % getSourceSize();
			lastSource = currentSource;
			currentSource = sources.get(index);
			controllableRef.get().setSourceDirty();
		}
	}

	/**
	 * 获取数据源的个数
	 */
	public int getSourceSize() {
		return sources == null ? 0 : sources.size();
	}

	/**
	 * 添加一个数据源
	 */
	public void addSource(ISource data) {
		// The first source added (or the first after removeAllSource) becomes current; later
		// additions never change it.
		synchronized (lock) {
			sources.add(data);
			if (currentSource == null) {
				currentSource = data;
			}
		}
	}

	public void setModelDirty() {
		if (controllableRef != null && controllableRef.get() != null) {
			controllableRef.get().setModelDirty();
		}
	}

	/**
	 * 添加一个数据源
	 */
	public void addSource(int index, ISource data) {
		synchronized (lock) {
			sources.add(index, data);
			if (currentSource == null) {
				currentSource = data;
			}
		}
	}

	/**
	 * 添加多个数据源
	 */
	public void addSource(Collection<? extends ISource> datas) {
		synchronized (lock) {
			sources.addAll(datas);
			// The list's first element becomes current only when none was set and the list is not
			// empty.
			if (currentSource == null && sources.size() > 0) {
				currentSource = sources.get(0);
			}
		}
	}

	public void removeSource(ISource data) {
		// Removes only the first match found by findSource; an unknown source is ignored.
		int index = findSource(data);
		if (index >= 0) removeSource(index);
	}

	/**
	 * 移除指定位置的数据源
	 */
	public void removeSource(int index) {
		synchronized (lock) {
			sources.remove(index);
		}
	}

	/**
	 * 移除所有数据源
	 */
	public void removeAllSource() {
		synchronized (lock) {
			sources.clear();
			currentSource = null;
		}
	}
}
