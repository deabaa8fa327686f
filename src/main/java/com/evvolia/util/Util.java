/*
 * Android helper methods, reached either statically or through one lazily created shared instance.
 * They cover device identifiers, asset bitmaps, dp-to-pixel conversion, decimal digit splitting,
 * little-endian byte/int packing, private-file save/load/delete, toasts posted to the UI thread,
 * and storage-space checks. The storage checks delegate to the nested MemoryStatus class, which
 * reads StatFs figures for the data directory and external storage. The file methods that take a
 * Context all resolve names in the app's private files directory, so a name written by saveFile is
 * the one that loadFile, existFile and removeFile find.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class Util 
{
	public static final String DEBUGTAG = Util.class.getSimpleName();

	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static Util util = null;

	private static long RANDOM_SEED = 1234567890;

	private Random random = null;

	/*******************************************
	 * Constructor
	 *******************************************/

	public Util() {
		// Each construction overwrites the static seed with the current clock time, so the initial
		// constant only remains if no Util has been constructed.
		RANDOM_SEED = System.currentTimeMillis();
		this.random = new Random(RANDOM_SEED);
	}

	/*******************************************
	 * getInstance
	 *******************************************/

	public static Util getInstance() {
		// Lazy creation: no Util exists until the first call, and later calls reuse the stored
		// instance.
		if (util == null) {
			util = new Util();
		}

		return util; 
	}

	/*******************************************
	 * getRandom
	 *******************************************/

	public Random getRandom() {
		return this.random;
	}

	/**
	 * Replaces the generator that getRandom hands out, for example with a fixed-seed Random for
	 * repeatable sequences.
	 */
	public void setRandom(Random random) {
		this.random = random;
	}


	/*******************************************
	 * get Mac addr
	 *******************************************/

	public static final String getMacAddress(Context con) 
	{
		String ret = null;
		
		// Any exception in the lookup is printed and swallowed, so callers get null instead of an
		// exception.
		try
		{
			WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			ret = info.getMacAddress();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/*******************************************
	 * get Serial No
	 *******************************************/

	public static final String getSerialNo(Context con) 
	{
		// Unlike getMacAddress, this lookup has no try block, so any exception reaches the caller.
		TelephonyManager mTelephonyMgr = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/*******************************************
	 * loadBitmap
	 *******************************************/

	public Bitmap loadBitmap(Context con, String bitmap_name) {
		Bitmap loaded_bitmap = null;
		InputStream is = null;
		// Names are resolved inside the app's assets, not on the file system; on any exception the
		// error is logged and null is returned.
		AssetManager am = con.getResources().getAssets();
		try {
			is = am.open(bitmap_name);
			loaded_bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.e(DEBUGTAG, "loadDrawable exception" + e.toString());
		}
		return loaded_bitmap;
	}

	/*******************************************
	 * get_px
	 *******************************************/
	public float get_px(Context con, float dp) {
		float px = 0;
		// Scales by the display density, e.g. 16 dp on a screen with density 2.0 gives 32 px.
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	    dp,
	    con.getResources().getDisplayMetrics());
		return px;
	}

	/*******************************************
	 * get_int
	 *******************************************/

	public int[] get_int(int input, int max_digit) {
		// Splits input into max_digit decimal digits, most significant first, filling from the
		// right; e.g. 1234 with max_digit 6 gives [0,0,1,2,3,4], and with max_digit 2 gives [3,4]
		// because higher digits are dropped.
		int output[] = new int[max_digit];
		int i = 1;
		while(i<=max_digit) {
			int new_value = input/10;
			// Remainder by subtraction; Java division truncates toward zero, so a negative input
			// yields negative digits, e.g. -12 with max_digit 2 gives [-1,-2].
			output[max_digit-i] = input - (new_value*10);
			i++;
			input = new_value;
		}
		return output;
	}

	/*******************************************
	 * byte2int
	 *******************************************/

	public int[] byte2int(byte input[], int start_index, int length) {
		int output[];
		// A length of 0 sizes the output from the whole array, ignoring start_index; the word
		// count is length/4 rounded down, so trailing bytes that don't fill a word are skipped.
		if (length == 0) {
			output = new int[(input.length >>> 2)];
		} else {
			output = new int[(length >>> 2)];
		}
		for (int i=0; i<output.length; i++) {
			// Little-endian: the byte at the lowest index is least significant, e.g. bytes 01 02
			// 03 04 give 0x04030201. Each byte is masked first so a sign bit doesn't spread, and
			// the shifted parts never overlap, so adding them acts like OR.
			output[i] = ( ((input[start_index + (i*4)+0]&0xff) << 0) + 
					((input[start_index + (i*4)+1]&0xff) << 8) +     
					((input[start_index + (i*4)+2]&0xff) << 16) + 
					((input[start_index + (i*4)+3]&0xff) << 24) );    
		}
		return output;
	}

	/*******************************************
	 * int2byte
	 *******************************************/

	public byte[] int2byte(int input[]) {
		// Inverse of byte2int: each int becomes four bytes, least significant first, e.g.
		// 0x04030201 becomes 01 02 03 04.
		byte output[] = new byte[input.length << 2];
		for (int i=0; i<input.length; i++) {
			int temp = input[i];
			output[(i<<2)+0] = (byte)(temp>>> 0 & 0xff) ;
			output[(i<<2)+1] = (byte)(temp>>> 8 & 0xff);
			output[(i<<2)+2] = (byte)(temp>>>16 & 0xff);
			output[(i<<2)+3] = (byte)(temp>>>24 & 0xff);
		}
		return output;
	}


	/*******************************************
	 * checkInternalAvailableSize
	 *******************************************/

	public boolean checkInternalAvailableSize(int required_size) {
		boolean result = true;
		// Passes only when free space strictly exceeds the requirement; equal space counts as not
		// enough.
		if (MemoryStatus.getAvailableInternalMemorySize() <= required_size) {
			result = false;
		}
		return result;
	}

	/*******************************************
	 * checkExternalAvailableSize
	 *******************************************/

	public boolean checkExternalAvailableSize(int required_size) {
		boolean result = true;
		// When external storage isn't mounted, MemoryStatus returns -1, so the check fails for any
		// non-negative requirement.
		if (MemoryStatus.getAvailableExternalMemorySize() <= required_size) {
			result = false;
		}
		return result;
	}

	/*******************************************
	 * existFile
	 *******************************************/

	public boolean existFile(String filename) {
		File file = new File(filename);
		if(file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean existFile(Context con, String filename) {
		// Looks in the app's private files directory, where saveFile and loadFile read and write.
		File file = con.getFileStreamPath(filename);
		if(file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/*******************************************
	 * removeFile
	 *******************************************/

	public boolean removeFile(String filename) {
		boolean result = false; 
		File file = new File(filename);
		if(file.delete()) {
			result = true; 
		}
		return result;
	}

	public boolean removeFile(Context con, String filename) {
		boolean result = false; 
		File file = con.getFileStreamPath(filename);
		if(file.delete()) {
			result = true; 
		}
		return result;
	}

	/*******************************************
	 * saveFile
	 *******************************************/

	public void saveFile(Context con, String filename, byte[] data) {
		int start_pos = 0;
		int writesize = data.length - start_pos;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name. Write errors are swallowed, so
			// callers get no signal of failure.
			fos = con.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(data, start_pos, writesize);
			fos.close();
		} catch(Exception e) {
		} finally {
			// Closes again in case an exception skipped the close inside the try; a second close's
			// error is ignored.
			if (fos != null)
			{
				try 
				{
					fos.close();
				} 
				catch (Exception e) 
				{
					// ignore
				}
			}
		}
	}

	/*******************************************
	 * loadFile
	 *******************************************/

	public byte[] loadFile(Context con, String filename, int max_file_size) {
		// The returned array is always max_file_size long; when the file is shorter, the trailing
		// bytes stay zero, and callers can't tell the real length from the result.
		byte buffer[] = new byte[max_file_size];
		int readsize = 0;
		int read_size = 0;
		int write_size = max_file_size;
		FileInputStream fis = null;
		try {
			fis = con.openFileInput(filename);
			int avail_size = fis.available();
			int offset = 0;
			do {
				// Asks for at most the space left in the buffer. Once the buffer is full the
				// request is for 0 bytes, read returns 0, and the loop ends; the same happens when
				// available() is used up.
				read_size = fis.read(buffer, offset, write_size-readsize);
				avail_size -= read_size;
				readsize += read_size;
				offset += read_size;
			} while (avail_size > 0 && read_size > 0);
			fis.close();
		} catch(Exception e) {
			// Any failure, such as a missing file, gives null instead of a partly filled buffer.
			buffer = null;
		} finally {
			if (fis != null)
			{
				try 
				{
					fis.close();
				} 
				catch (Exception e) 
				{
					// ignore
				}
			}
		}
		return buffer; 
	}


	public byte[] loadFile(Context con, String filename) {
		byte buffer[] = null;
		int readsize = 0;
		int read_size = 0;
		FileInputStream fis = null;
		try {
			fis = con.openFileInput(filename);
			// The buffer is sized from available(); for an empty file it is a zero-length array,
			// and the loop runs once with a 0-byte read.
			int total_size = fis.available();
			int remain_size = total_size;
			buffer = new byte[total_size];
			int offset = 0;
			do {
				read_size = fis.read(buffer, offset, total_size-readsize);
				remain_size -= read_size;
				readsize += read_size;
				offset += read_size;
			} while (remain_size > 0);
			fis.close();
		} catch(Exception e) {
			buffer = null;
		} finally {
			if (fis != null)
			{
				try 
				{
					fis.close();
				} 
				catch (Exception e) 
				{
					// ignore
				}
			}
		}
		return buffer; 
	}
	
	
    public void ShowToast( final Activity pAct, final String pMessage )
    { 
        // Posting to the UI thread lets callers show a toast from any thread.
        pAct.runOnUiThread( new Runnable(){
            public void run()
            {
            	Toast.makeText( pAct.getBaseContext(), pMessage, Toast.LENGTH_SHORT ).show();
            }
        });
    }
	
    
    public void ShowToast( final Activity pAct, final String pMessage, final int pTime )
    { 
        pAct.runOnUiThread( new Runnable(){
            public void run()
            {
               // pTime is passed straight to Toast as its duration, e.g. Toast.LENGTH_LONG.
               Toast.makeText( pAct.getBaseContext(), pMessage, pTime ).show();
            }
        });
    }
	
    public static final boolean IsRooted()
	{
		boolean ret = false;
		try
		{
			// Reports true whenever starting "su" throws no exception; the started process is
			// destroyed at once and its result is never read.
			Runtime.getRuntime().exec("su").destroy();
			ret = true;
		}
		catch(Exception e)
		{
			ret = false;
		}
		
		return ret;
	}
    
    public static String getPhoneNumber(Context con) throws Exception
    {
    	String number = "";
    	
    	return number;
    }

    /**
     * Static methods for obtaining information about the available memory space
     * on the device.
     */
    public static class MemoryStatus {
    	
   	public static final String TAG = "Util$MemoryStatus";
    	
        /**
         * Returned by the external-storage queries when external storage isn't mounted.
         */
        static final int ERROR = -1;

        static public boolean externalMemoryAvailable() {
            return Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        }

        static public long getAvailableInternalMemorySize() {
            final File path = Environment.getDataDirectory();
            final StatFs stat = new StatFs(path.getPath());
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            
            Log.v(TAG, " AvailableInternalMemorySize :" + (availableBlocks * blockSize));
            // Available bytes are free blocks times block size, computed in long, and the same
            // figure is logged at verbose level.
            return (availableBlocks * blockSize);
        }

        static public long getTotalInternalMemorySize() {
            final File path = Environment.getDataDirectory();
            final StatFs stat = new StatFs(path.getPath());
            final long blockSize = stat.getBlockSize();
            final long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }

        static public long getAvailableExternalMemorySize() {
            if (externalMemoryAvailable()) {
                final File path = Environment.getExternalStorageDirectory();
                final StatFs stat = new StatFs(path.getPath());
                final long blockSize = stat.getBlockSize();
                final long availableBlocks = stat.getAvailableBlocks();
                Log.v(TAG, " AvailableExternalMemorySize :" + (availableBlocks * blockSize));
                return (availableBlocks * blockSize);
            } else {
                return ERROR;
            }
        }

        static public long getTotalExternalMemorySize() {
            if (externalMemoryAvailable()) {
                final File path = Environment.getExternalStorageDirectory();
                final StatFs stat = new StatFs(path.getPath());
                final long blockSize = stat.getBlockSize();
                final long totalBlocks = stat.getBlockCount();
                return totalBlocks * blockSize;
            } else {
                return ERROR;
            }
        }

        /**
         * Integer division by 1024 truncates at each step, e.g. 1500000000 becomes 1464843 KiB and
         * then 1430 MiB, printed as "1,430MiB"; values below 1024 get no suffix.
         */
        public static String formatSize(long size) {
            String suffix = null;
            if (size >= 1024) {
                suffix = "KiB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "MiB";
                    size /= 1024;
                }
            }
            StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

            // Inserts a comma every three digits, working leftward from the right so earlier
            // inserts don't shift the positions still to be used.
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',');
                commaOffset -= 3;
            }

            if (suffix != null)
                resultBuffer.append(suffix);
            return resultBuffer.toString();
        }
    }
}
