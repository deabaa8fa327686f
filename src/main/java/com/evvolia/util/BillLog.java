/*
 * Sends one billing record to a log server over TCP on a background thread. A static sendLog call
 * trims the user, game and bill code values to field size and starts a thread. Then run()
 * connects, packs a 32-byte record, XOR-masks it and hands it to sendData. sendData prefixes a
 * 4-byte length and a 4-byte platform header before writing. The socket and streams are
 * per-instance state: connect opens them, and disconnect releases them in run's finally block.
 * Debug logs and toasts appear only when the test flag is set.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Each instance carries one record and is run once on its own thread, so fields are not shared
 * between sends.
 */
public class BillLog implements Runnable {

	/**
	 * Platform ids compared against mPlatformId in androidMakeDataPacket; any other value, EXTRA
	 * included, takes the generic MX-plus-digits header.
	 */
	public final static int SKT = 1;
	public final static int KT  = 3;
	public final static int LGU  = 4;
	public final static int GOOGLE = 5;
	public final static int EXTRA = 6;

	public final static String BILLLOG_VERSION = "2015.02.23";

	/**
	 * 60,000 ms, applied in connect as the socket read timeout, so a read blocks at most one
	 * minute.
	 */
	private final static int TIMEOUT = 1000*60*1;

	private static final String BILL_HEADER_SKT = "MXS";
	private static final String BILL_HEADER_KT = "MXK";
	private static final String BILL_HEADER_LGU = "MXL";
	private static final String BILL_HEADER_GOOGLE = "MXG";
	private static final String BILL_HEADER_EXTRA = "MX";


	public static final String DEBUGTAG   = BillLog.class.getSimpleName();
	
	/**
	 * Record layout: user ID 12 bytes at offset 0, game ID 4 at 12, bill code 12 at 16, money 4 at
	 * 28, totalling 32.
	 */
	private static final int SENDPACKET_SIZE = 32;
	private static final int SENDPACKET_BILLCODE_SIZE = 12;
	private static final int SENDPACKET_BILLMONEY_SIZE = 4;
	private static final int SENDPACKET_PHONE_SIZE = 12;
	private static final int SENDPACKET_GAMEKIND_SIZE = 4;
	private static final int SENDPACKET_HEADER_SIZE = 4;
	private static final int SENDPACKET_DATA_SIZE = 4;

	private static final int ANDROID_HEADER_SIZE = 4;
	/**
	 * Largest single write in sendData; bigger frames are split into chunks of this size.
	 */
	private static final int SND_ONEPACKET_LEN = 10240;

	private Activity mAct;
	private String mUrl;
	private int mPort;

	private String mUserID;
	private String mGameID;
	private String mChargeCode;
	private int mMoney;
	private int mPlatformId;
	
	private boolean mIsTest;

	/**
	 * Set true only after the socket and both streams open; sendData, readData and rcvData return
	 * early while it is false.
	 */
	private boolean bConnected;

	private Socket socket = null;
	private BufferedInputStream bis = null;
	private BufferedOutputStream bos = null;

	private InetAddress serverAddr;

	/**
	 * 빌링로그를 보냅니다.
	 * 
	 * @param activity - Activity
	 * @param userID - 사용자 아이디
	 * @param gameidx - 게임숫자 인덱스
	 * @param billCode - 결제 코드
	 * @param money - 금액
	 * @param platformidx - 통신사 인덱스
	 * @param isTest - 테스트 여부 ( true : 테스트서버 사용 / false : 정식서버 사용 )
	 */
	public static void sendLog( Activity activity , String userID , String gameidx, String billCode , int money , int platformidx , boolean isTest ) {
		BillLog billLog = new BillLog();
		billLog.mAct = activity;
		// Host comes from the billlog.host system property with a fixed fallback; here the test
		// flag selects the port as well as debug output.
		billLog.mUrl = System.getProperty("billlog.host", "203.0.113.21");

		if(isTest)
			billLog.mPort = 34599;
		else
			billLog.mPort = 34500;

		// Values are cut to 12 characters and null becomes the text NULL; run caps the encoded
		// bytes again, since one character may encode to several bytes.
		if(userID!= null){
			if(userID.length()>12)
				billLog.mUserID = userID.substring(0, 12);
			else
				billLog.mUserID = userID;
		}
		else{
			billLog.mUserID = "NULL";
		}

		if(gameidx !=null){
			if(gameidx.length()>4)
				billLog.mGameID = gameidx.substring(0, 4);
			else
				billLog.mGameID = gameidx;
		}
		else{
			billLog.mGameID = "NULL";
		}

		if(billCode!=null){
			if(billCode.length()>12)
				billLog.mChargeCode = billCode.substring(0, 12);
			else
				billLog.mChargeCode = billCode;
		}
		else{
			billLog.mChargeCode = "NULL";
		}

		billLog.mMoney = money;
		billLog.mPlatformId = platformidx;
		billLog.mIsTest = isTest;

		billLog.bConnected = false;

		// Returns at once; the caller gets no result or error, and failures surface only as debug
		// output when isTest is set.
		new Thread(billLog).start();
	}


	/**
	 * 빌링로그를 보냅니다.
	 *
	 * @param activity - Activity
	 * @param url - 서버주소 (로그전송 대상서버 주소)
	 * @param port - 서버포트 (로그전송 대상서버 포트번호)
	 * @param userID - 사용자 아이디
	 * @param gameidx - 게임숫자 인덱스
	 * @param billCode - 결제 코드
	 * @param money - 금액
	 * @param platformidx - 통신사 인덱스
	 * @param isTest - 테스트 여부 ( true : 디버그 로그 및 토스트 표시 )
	 */
	public static void sendLog( Activity activity, String url, int port, String userID , String gameidx, String billCode , int money , int platformidx , boolean isTest ) {

		BillLog billLog = new BillLog();
		billLog.mAct = activity;
		billLog.mUrl = url;
		billLog.mPort = port;

		if(userID!= null){
			if(userID.length()>12)
				billLog.mUserID = userID.substring(0, 12);
			else
				billLog.mUserID = userID;
		}
		else{
			billLog.mUserID = "NULL";
		}

		if(gameidx !=null){
			if(gameidx.length()>4)
				billLog.mGameID = gameidx.substring(0, 4);
			else
				billLog.mGameID = gameidx;
		}
		else{
			billLog.mGameID = "NULL";
		}

		if(billCode!=null){
			if(billCode.length()>12)
				billLog.mChargeCode = billCode.substring(0, 12);
			else
				billLog.mChargeCode = billCode;
		}
		else{
			billLog.mChargeCode = "NULL";
		}

		billLog.mMoney = money;
		billLog.mPlatformId = platformidx;
		billLog.mIsTest = isTest;

		billLog.bConnected = false;

		new Thread(billLog).start();
	}

	private void connect() throws Exception{

		try {
			// Resolution failure is rethrown as a plain Exception so run's single catch handles
			// every connect failure.
			serverAddr = InetAddress.getByName(mUrl);
		}catch (UnknownHostException uhe) {
			if(mIsTest)
				Log.d(DEBUGTAG, "UnknownHostException : " + uhe);
			if(mIsTest)
				ShowToast(mAct, "UnknownHostException");
			throw new Exception();
		}

		try {
			socket = new Socket( serverAddr, mPort );
			socket.setSoTimeout(TIMEOUT);
			bis = new BufferedInputStream(socket.getInputStream());
			bos = new BufferedOutputStream(socket.getOutputStream());

			bConnected = true;
			if(mIsTest)
				Log.d(DEBUGTAG, "connect OK");
		}catch (Exception e) {
			// Releases whatever part of the socket and streams was opened before rethrowing.
			disconnect();
			if(mIsTest)
				Log.d(DEBUGTAG, "connect ERROR : " + e);
			if(mIsTest)
				ShowToast(mAct, "connect ERROR");
			throw new Exception();
		}
	}

	protected void disconnect() {
		// Cleared first so the send and read paths stop at once, even if a close below throws.
		bConnected = false;

		try{
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (socket != null) {
				socket.close();
			}
		}catch (IOException ioe) {
		}
		finally {
			// Nulled in finally so a repeated call closes nothing again and only logs.
			bis = null;
			bos = null;
			socket = null;

			if(mIsTest)
				Log.d(DEBUGTAG, "disconnect");
		}
	}



	//----------------------------------------------------------------------------
	private byte[] androidMakeDataPacket( byte[] data, int size ) throws Exception {

		// Frame is the 4-byte platform header followed by the data; for fixed headers bytes 0–2
		// hold the tag and byte 3 stays zero.
		byte[] writeBuff = new byte[size+ANDROID_HEADER_SIZE];

		for(int i=0; i<writeBuff.length; i++)
			writeBuff[i] = 0;
		try {
			if(mPlatformId == SKT){	//SKT
				if(mIsTest)
					Log.d(DEBUGTAG, "MXS");

				System.arraycopy(BILL_HEADER_SKT.getBytes(), 0, writeBuff, 0, 3);
			}	
			else if(mPlatformId == KT){	//KT
				if(mIsTest)
					Log.d(DEBUGTAG, "MXK");

				System.arraycopy(BILL_HEADER_KT.getBytes(), 0, writeBuff, 0, 3);
			}
			else if(mPlatformId == LGU){	//LGU+
				if(mIsTest)
					Log.d(DEBUGTAG, "MXL");

				System.arraycopy(BILL_HEADER_LGU.getBytes(), 0, writeBuff, 0, 3);
			}
			else if(mPlatformId == GOOGLE){	//Google Play
				if(mIsTest)
					Log.d(DEBUGTAG, "MXG");

				System.arraycopy(BILL_HEADER_GOOGLE.getBytes(), 0, writeBuff, 0, 3);
			}
			else{
				// The id's decimal digits follow MX, e.g. EXTRA (6) gives MX6 plus one zero byte,
				// while a two-digit id fills all four header bytes.
				String tempPlatid = String.valueOf(mPlatformId);

				if(mIsTest)
					Log.d(DEBUGTAG, "MX");

				System.arraycopy(BILL_HEADER_EXTRA.getBytes(), 0, writeBuff, 0, 2);
				System.arraycopy(tempPlatid.getBytes(), 0, writeBuff, 2, tempPlatid.length());
			}

			System.arraycopy(data, 0,writeBuff, ANDROID_HEADER_SIZE, size);

			return writeBuff;


		} catch (Exception e) {
			throw new Exception();
		} 
	}


	//----------------------------------------------------------------------------
	private void sendData( byte[] data) throws Exception {

		byte[] writeBuff;
		int write_data = 0;

		// Worked size: a 32-byte record gets a 4-byte length (36), then the platform header (40),
		// sent in one write.
		writeBuff = new byte[data.length+ANDROID_HEADER_SIZE];

		if (!bConnected) {
			return;
		}

		try {
			// Length is big-endian and counts only the record, not the prefix or header.
			byte[] tempSize = con_tobyte(data.length);
			System.arraycopy(tempSize,0,writeBuff,0,ANDROID_HEADER_SIZE);

			System.arraycopy(data,0,writeBuff,ANDROID_HEADER_SIZE,data.length);

			byte[] sndpk = androidMakeDataPacket(writeBuff,writeBuff.length);

			while (write_data < sndpk.length) {
				// Chunking example: for 25,000 bytes it writes 10,240 twice, then the remaining
				// 4,520, flushing after each.
				if (write_data < sndpk.length - SND_ONEPACKET_LEN) {
					bos.write(sndpk, write_data, SND_ONEPACKET_LEN);
					write_data += SND_ONEPACKET_LEN;
				} else {
					bos.write(sndpk, write_data, sndpk.length - write_data);
					write_data = sndpk.length;
				}
				bos.flush();
			}

			if(mIsTest){
				Log.d(DEBUGTAG, "sendData lenght : " + sndpk.length + " OK");
			}

		}catch (Exception e) {
			disconnect();
			if(mIsTest){
				Log.d(DEBUGTAG, "send ERROR : " + e);
			}
			if(mIsTest)
				ShowToast(mAct,"\ufffd\ufffd\ufffd\u06ff\ufffd\ufffd\ufffd");
			throw new Exception();
		}
	}

	//----------------------------------------------------------------------------
	private  byte[] readData() throws Exception {

		int size = 0;
		byte[] data = null;

		if (!bConnected) {
			return null;
		}

		try {
			// 플랫폼 헤더는 건너뜀
			rcvData(ANDROID_HEADER_SIZE);
			// Reply frame mirrors the send frame: skip the platform header, read a 4-byte
			// big-endian length, then read that many bytes.
			data = rcvData(4);
			size = con_makeint(data);
			data = rcvData(size);

			return data;
		} catch (Exception e) {
			if(mIsTest){
				Log.d(DEBUGTAG, "read ERROR : " + e+"Don't Worry This Error is Expected !!");
			}

			throw new Exception();
		}
	}


	//----------------------------------------------------------------------------
	private byte[] rcvData( int buf_length ) throws Exception {

		byte[] msg = new byte[buf_length];
		int read_data = 0;
		int rd = 0;

		if (!bConnected) {
			return null;
		}

		// Loops because one read may return fewer bytes than asked; it returns only a fully filled
		// buffer.
		while (read_data < buf_length) {
			try {

				rd = bis.read(msg, read_data, (buf_length - read_data));

				// A count of -1 means end of stream, and 0 is treated the same; both abort, as
				// does a timeout.
				if( rd == 0 ) {
					throw new Exception();
				}
				else if( rd == -1 ) {
					throw new Exception();
				}

				else{
					read_data += rd;
				}
			}
			catch( Exception e)
			{
				throw new Exception();
			} 
		}
		return msg;
	}

	@Override
	public void run() {

		byte[] billCodeTemp = null;
		// 패킷구조 (유저아이디 :12 / 게임ID : 4 / 빌링코드 : 12 / 금액 : 4 )
		byte[] packet = new byte[SENDPACKET_SIZE];

		try {
			connect();

			//유저ID
			byte[] userIDTemp = mUserID.getBytes();
			// Each field is copied up to its fixed width; shorter values leave trailing zero
			// bytes.
			System.arraycopy(userIDTemp, 0, packet, 0, Math.min(userIDTemp.length, SENDPACKET_PHONE_SIZE));

			//게임ID
			byte[] gameidxTemp = mGameID.getBytes();
			System.arraycopy(gameidxTemp, 0, packet, SENDPACKET_PHONE_SIZE, Math.min(gameidxTemp.length, SENDPACKET_GAMEKIND_SIZE));

			//빌링코드
			billCodeTemp = mChargeCode.getBytes();
			System.arraycopy(billCodeTemp, 0, packet ,SENDPACKET_PHONE_SIZE+SENDPACKET_GAMEKIND_SIZE, Math.min(billCodeTemp.length, SENDPACKET_BILLCODE_SIZE));

			//금액
			byte[] tempMoney = con_tobyte(mMoney);
			// Money is written big-endian via con_tobyte into the last four bytes.
			System.arraycopy(tempMoney, 0, packet, SENDPACKET_PHONE_SIZE+SENDPACKET_GAMEKIND_SIZE+SENDPACKET_BILLCODE_SIZE, SENDPACKET_BILLMONEY_SIZE);

			//XOR 암호화
			for(int i=0;i<SENDPACKET_SIZE;i++)
				packet[i] = (byte) (packet[i] ^ 0x6D);

			// Every byte has now been XORed with 0x6D, so zero padding goes out as 0x6D; sendData
			// adds the framing.
			sendData(packet);

			if(mIsTest)
				ShowToast(mAct, "Send Log Success!!");
			
			if(mIsTest)
				Log.d(DEBUGTAG, "Send LOG SUCCESS");
		} catch (Exception e) {
			if(mIsTest)
				ShowToast(mAct, "Send Log FAILED!!");
			
			if(mIsTest){
				Log.d(DEBUGTAG, "Send LOG ERROR : " + e);
			}
		}
		finally
		{
			// Runs whether the send succeeded or failed, so the socket is closed before the thread
			// ends.
			disconnect();
		}

		while(bConnected) {
			try {
				readData();
			} catch (Exception e) {

			} finally {
				disconnect();
			} 
		}
	}

	/**
	 * int형을 byte형 배열로 바꾸어 준다 byte형 배열의 길이는 4이다.
	 */
	private static final byte[] con_tobyte( int o ) {
		byte[] tmp = new byte[4];
		// Big-endian split, e.g. 1000 = 0x000003E8 gives {0x00, 0x00, 0x03, 0xE8}.
		tmp[0] = (byte)(( o & 0xFF000000 ) >>> 24);
		tmp[1] = (byte)(( o & 0x00FF0000 ) >>> 16);
		tmp[2] = (byte)(( o & 0x0000FF00 ) >>> 8);
		tmp[3] = (byte)(( o & 0x000000FF ));  

		return tmp;
	}

	/**
	 * byte형 배열을 int형으로 바꾸어 준다.
	 */
	private static final int con_makeint( byte[] n ) {
		// Reads n[0] to n[3] as most to least significant byte, so n needs at least four bytes.
		int result = con_makeint ( n[0] ,n[1], n[2], n[3] );

		return result;
	}

	private void ShowToast(Context context, final String Text) {
		// run() executes off the main thread, so the toast is posted to the UI thread, where
		// Android requires it to be shown.
		mAct.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mAct, Text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * byte형을 int형으로 바꾸어 준다.
	 */
	private static final int con_makeint( final byte b3, final byte b2, final byte b1, final byte b0 ) {

		// Masking with 0xFF stops sign extension, e.g. byte 0xE8 (-24) must add 232, not set the
		// high bits.
		int n = (((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF));
		return n;
	}

}
