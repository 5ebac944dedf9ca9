package com.talmelor.antivirus.gameboost.util;

public class GameBoostManager {

	private static volatile GameBoostManager instance = null;

	public static synchronized GameBoostManager getInstance() {
		if (instance == null) {
			instance = new GameBoostManager();
		}
		return instance;
	}
}
