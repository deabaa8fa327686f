package com.evvolia.mahjongking;

// 업적 진행 데이터
public class AchiveProgressServerData {                       
	
	public static final String TAG = "AchiveProgressServerData";
	public static final boolean DEBUG_ON =  false;
	
	int single_star = 0;                // 스타수
	
	int single_esay_complete = 0;       // 이지모드 클리어
	int single_normal_complete = 0;     // 노멀모드 클리어
	int single_hard_complete = 0;       // 하드모드 클리어
	
	int single_addmap_complete = 0;     // 추가 맵 클리어
	
	int multi_win = 0;                  // 멀티게임 승리
	
	AchiveProgressServerData() {
	}
	
}
