/*
 * Holds a player's win, draw and lose counts and moves them to and from JSON with Gson, whose text
 * uses the field names m_win, m_draw and m_lose.
 */
package com.evvolia.mahjongking;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

// 마작왕 유저 전적 데이터 (승, 무, 패)
public class SaveData {

	public static final String TAG = "SaveData";
	//----------------------------------------------------츨력  Settings -----------------------------------------------
	public static final boolean DEBUG_ON =  true;

	int m_win = 0;//승
	int m_draw = 0;//무
	int m_lose = 0;//패

	SaveData() {
		m_win = 0;
		m_draw = 0;
		m_lose = 0;
	}
	
	/**
	 * Parses into a temporary SaveData and copies it over; null or malformed input leaves the
	 * counts unchanged, and a key missing from the JSON ends up 0, so {"m_win":3} gives 3 wins, 0
	 * draws, 0 losses.
	 */
	public void setData(String data) {// JSON 문자열로부터 값 설정
		if( DEBUG_ON )Log.d(TAG, "setData data:" + data);
		if (data == null)
			return;
		try {
			Gson gson = new Gson();
			SaveData result = gson.fromJson(data, SaveData.class);
			setData(result);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	public void setData(SaveData data) {
		if( DEBUG_ON )Log.d(TAG, "setData data:" + data);
		if(data == null)
			return;
		
		m_win = data.m_win;
		m_lose = data.m_lose;
		m_draw = data.m_draw;
	}
	
	public String toJsonString() {
		Gson gson = new Gson();
		String request = gson.toJson(this);
		return request;
	}
	
	public byte[] toBytes() {
		String request = toJsonString();
		// getBytes encodes with the platform default charset.
		return request.getBytes();
	}		
}
