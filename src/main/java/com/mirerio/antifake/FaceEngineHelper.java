/*
 * Keeps one shared list of face engines in the order they were added and hands out the first four
 * by position. A getter returns null when that position has not been filled.
 */
package com.mirerio.antifake;

import com.am.fras.FaceEngine;

import java.util.ArrayList;
import java.util.List;

public class FaceEngineHelper {
	private static FaceEngineHelper instance = null;
	private List<FaceEngine> engineList = new ArrayList<FaceEngine>();
	
	private FaceEngineHelper() {
	}
	
	public static FaceEngineHelper getInstance() {
		if (instance == null) {
			instance = new FaceEngineHelper();
		}
		return instance;
	}
	
	public void addEngine(FaceEngine engine) {
		engineList.add(engine);
	}
	
	/**
	 * With one engine added, this returns it, and getSecondEngine returns null.
	 */
	public FaceEngine getFirstEngine() {
		FaceEngine engine = null;
		if(engineList.size() != 0)
			engine = engineList.get(0);
		return engine;
	}
	
	public FaceEngine getSecondEngine() {
		FaceEngine engine = null;
		if(engineList.size() >= 2)
			engine = engineList.get(1);
		return engine;
	}
	
	public FaceEngine getThirdEngine() {
		FaceEngine engine = null;
		if(engineList.size() >= 3)
		engine = engineList.get(2);
		return engine;
	}
	
	public FaceEngine getFourthEngine() {
		FaceEngine engine = null;
		if(engineList.size() >= 4)
		engine = engineList.get(3);
		return engine;
	}
	
	public void clearEngineList() {
		engineList.clear();
	}
}
