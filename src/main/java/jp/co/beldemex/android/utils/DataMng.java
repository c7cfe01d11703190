/*
 * Stores one byte array per named file in the app's private files directory, with optional AES
 * encryption and an optional copy of the previous version kept under a backup name. writeData
 * encrypts, moves the current file to the backup name, then writes the new bytes. readData reads
 * the main file and falls back to the backup when the main file yields no bytes, decrypting
 * through readDataLocal. Both paths build the key with getRawKey from the same fixed seed, so a
 * file has to be read with the same mCipher setting it was written with. Failures are reported
 * through trackException rather than thrown.
 */
package jp.co.beldemex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.vellatro.ottamawinter.GoogleAnalytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DataMng {
	public static final String TAG = "DataMng";
	
	// デバッグモード
	private static boolean DEBUG_MODE = false;
	
	// データ格納ディレクトリ名（デバッグ用）
	private static final String DATA_FOLDER_NAME_DEBUG = "AppDebug";
	/**
	 * Appended to the master file name for the plaintext debug copy on external storage.
	 */
	private static final String DATA_FILE_NAME_DEBUG = ".data_debug.xml";
	
	/**
	 * Turns, for example, "save.dat" into the backup name "save.dat.backup".
	 */
	private static final String DATA_BACKUP_FILE_NAME_EX = ".backup";	// 既存ファイルのバックアップ名拡張子
	
	// Context（ファイルアクセスに必要）
	private Context mContext;
	
	private String mMasterFileName;
	/**
	 * Null when backups are off; existData, writeData and readData all skip the backup steps in
	 * that case.
	 */
	private String mBackupFileName;
	
	private boolean mCipher;
	
	/**
	 * Static, so each constructor replaces the one instance shared by all DataMng objects.
	 */
	private static GoogleAnalytics mGoogleAnalytics;
	
	// 暗号化シード
	private static final String CRYPT_SEED = "CRYPT_SEED_PLACEHOLDER";
	
	public DataMng(Context context, String masterFileName) {
		this(context, masterFileName, false);
	}
	
	public DataMng(Context context, String masterFileName, boolean isBackup) {
		this(context, masterFileName, isBackup, false);
	}
	
	public DataMng(Context context, String masterFileName, boolean isBackup, boolean isCipher) {
		mContext = context;
		mMasterFileName = masterFileName;
		mCipher = isCipher;
		
		mGoogleAnalytics = new GoogleAnalytics();
		
		// The backup name is set only here, so backup cannot be switched on later.
		if(isBackup) {
			mBackupFileName = mMasterFileName + DATA_BACKUP_FILE_NAME_EX;
		}
	}
	
	/**
	 * @Description: データの有無チェック
	 * 
	 * @return boolean ... true：データあり／false：データなし  
	 */
	public boolean existData() {
		// An empty file still counts as data, because only existence is checked.
		boolean ret = false;
		
		if(mMasterFileName == null) {
			Log.e(TAG, "existData: No File!!");
			return ret;
		}
		
		String filepath = mContext.getFilesDir().getAbsolutePath() + "/" + mMasterFileName;
		File file = new File(filepath);
		if(file.exists()) {
			// メインファイルあり
			ret = true;
			
		} else {
			if(mBackupFileName != null) {
				filepath = mContext.getFilesDir().getAbsolutePath() + "/" + mBackupFileName;
				File backupFile = new File(filepath);
				if(backupFile.exists()) {
					// バックアップファイルあり
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
    /**
     * @Description: データ書込
     * 
     * @param: data ... 書込データバイト配列 
     * @return boolean ... true：成功／false：失敗  
     */
	public synchronized boolean writeData(byte[] data) {
		// synchronized locks only this instance; two DataMng objects for the same file do not
		// exclude each other.
		boolean ret = false;
		if(mMasterFileName == null) {
			Log.e(TAG, "writeData: No File!!");
			return ret;
		}
		
	    // The debug copy receives the plaintext, before any encryption.
	    debugDataWrite_1(data);
		
		byte[] encryptedData = new byte[0];
		if(mCipher) {
			try {
				byte[] raw;

				raw = getRawKey(CRYPT_SEED.getBytes());
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				// Plain "AES" uses the provider's default mode and padding; readDataLocal asks for
				// the same string, so the two sides match.
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				encryptedData = cipher.doFinal(data);
				
			} catch (Exception e) {
				e.printStackTrace();
				trackException(e.getMessage(), true);
			}
		} else {
			// With encryption off, the caller's own array is what gets written.
			encryptedData = data;
		}
		
		// Empty input (which AES would still pad to a block), or a failed encryption that leaves
		// this length at 0, writes nothing: the existing files stay as they are and the method
		// returns false.
		if(data.length > 0 && encryptedData.length > 0) {
			// The old backup is deleted and the current file is renamed to take its place before
			// the new write. If the write then fails, the main file is gone and readData falls
			// back to this backup.
			if(mBackupFileName != null) {
				// バックアップ処理
				String filepath = mContext.getFilesDir().getAbsolutePath() + "/" + mMasterFileName;
				File file = new File(filepath);
				if(file.exists()) {
					filepath = mContext.getFilesDir().getAbsolutePath() + "/" + mBackupFileName;
					File renameFile = new File(filepath);
					if(renameFile.exists()) {
						renameFile.delete();
					}
					boolean result = file.renameTo(renameFile);
					if(!result) {
						// A failed rename is reported as non-fatal and the write still goes ahead.
						trackException("Data file rename error.", false);
					}
				}
			}
			
		    FileOutputStream fileOs = null;
		    BufferedOutputStream buffOs = null;
		    
			try {
				 //書き込み
				 fileOs=mContext.openFileOutput(mMasterFileName,Context.MODE_PRIVATE);
				 buffOs = new BufferedOutputStream(fileOs);
				 buffOs.write(encryptedData);
				 buffOs.flush();
				 buffOs.close();
				 // Nulling buffOs makes finally skip it; fileOs is closed again there, and a
				 // second close has no effect.
				 buffOs = null;
				 fileOs.close();
				 ret = true;
									 
			} catch(IOException e) {
				e.printStackTrace();
				trackException(e.getMessage(), true);
				
			} finally {
				if(buffOs != null) {
					try {
						buffOs.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
				if(fileOs != null) {
					try {
						fileOs.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the decoded contents of the main file, or of the backup when the main file gives
	 * zero bytes, or null when neither does. A main file that fails to decrypt also reads as zero
	 * bytes, so the backup is tried in that case too.
	 */
	public synchronized byte[] readData() {
		byte[] data = null;
		if(mMasterFileName == null) {
			Log.e(TAG, "readData: No File!!");
			return data;
		}
		
		boolean result = false;
		
		// データ読み込み
		data = readDataLocal(mMasterFileName);
		if(data.length > 0) {
			result = true;
		}
		
		// データが空の場合、バックアップデータを読み込む
		if(mBackupFileName != null) {
			if(!result) {
				// データが読めなかったらバックアップを読にいく
				data = readDataLocal(mBackupFileName);
				if(data.length > 0) {
					result = true;
				}
			}
		}
		
		//デバッグ
		if(result) {
			debugDataRead_1(data);
		} else {
			// Callers get null, not an empty array, when no data could be read.
			data = null;  // エラーの場合初期化
		}
		return data;
	}
	
	/**
	 * A missing file, an empty file, or a failed decryption each give a zero-length array, which
	 * readData treats as no data.
	 */
	private byte[] readDataLocal(String fileName) {
		byte[] encryptedData = new byte[0];
		String filepath = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
		File file = new File(filepath);
		if(file.exists()) {
			int fileLen = (int)file.length();
			encryptedData = new byte[fileLen];
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				in.read(encryptedData);
				in.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				trackException(e.getMessage(), true);
				
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		byte[] data = new byte[0];
		// Decryption is tried only when some bytes were read.
		if(encryptedData.length > 0) {
			if(mCipher) {
				try {
					byte[] raw = getRawKey(CRYPT_SEED.getBytes());
					SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE,skeySpec);
					data = cipher.doFinal(encryptedData);
					
				} catch (Exception e) {
					e.printStackTrace();
					trackException(e.getMessage(), true);
				}
			} else {
				data = encryptedData;
			}
		} 
		
		return data;
	}
	
	/**
	 * Builds a 128-bit AES key from a SecureRandom seeded only with the given bytes. The same seed
	 * gives the same key only while this provider's output depends on the seed alone. Platforms
	 * without the Crypto provider take the first 128 bits of the seed's SHA-256 digest instead.
	 */
	private byte[] getRawKey(byte[] seed) throws Exception {
	    KeyGenerator kgen = KeyGenerator.getInstance("AES");
	    SecureRandom sr;
	    try {
	        sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
	    } catch (NoSuchProviderException e) {
	        // Truncating the digest to 16 bytes gives the same 128-bit key length that the other
	        // branch produces.
	        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
	    }
	    sr.setSeed(seed); 
	    kgen.init(128, sr);
	    SecretKey skey = kgen.generateKey();
	    byte[] raw = skey.getEncoded();
	    return raw;
	}
	
	/**
	 * @Description: データ書込テキストファイル（デバッグ用）
	 * @param: data
	 */
	private void debugDataWrite_1(byte[] data) {
        // The debug copy is written as plaintext under AppDebug in external storage, named after
        // the master file plus the debug suffix.
        if(DEBUG_MODE) {
        	String str = null;
        	try {
				str = new String(data, "UTF-8");
				Log.d(TAG,"Write Data str=" + str);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	
        	if(data.length > 0) {
	    		FileOutputStream fileOs = null;
	        	BufferedOutputStream buffOs = null;
	        	
	        	// 外部ストレージの指定のフォルダ
	    		File root = new File(Environment.getExternalStorageDirectory(), DATA_FOLDER_NAME_DEBUG);
	    		if(!root.exists()) {
	    			// Only one directory level is created; a failure shows up as an IOException
	    			// when the file is opened.
	    			root.mkdir();
	    		}
	    		
	    		try {
					fileOs = new FileOutputStream(new File(root, mMasterFileName + DATA_FILE_NAME_DEBUG));
					buffOs = new BufferedOutputStream(fileOs);

				//データ書込み
				buffOs.write(data);
				buffOs.flush();
				buffOs.close();
				buffOs = null;
				fileOs.close();
					
				} catch(IOException e) {
					e.printStackTrace();
					
				} finally {
					if(buffOs != null) {
						try {
							buffOs.close();
						} catch(IOException e) {
							e.printStackTrace();
						}
					}
					if(fileOs != null) {
						try {
							fileOs.close();
						} catch(IOException e) {
							e.printStackTrace();
						}
					}
				}
	    		
        	}
        }
	}
	
	private void debugDataRead_1(byte[] readData) {
        if(DEBUG_MODE) {
        	String	str = null;
			try {
				// Logs the data decoded as UTF-8; this runs only after a successful read.
				str = new String(readData, "UTF-8");
				Log.d(TAG,"readData str=" + str);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
	}
	
	// Exception処理
	private void trackException(String message, boolean isFatal) {
	    // 呼び出し元の情報を取得するためのスタックトレース
        Throwable e = new Throwable();

        // ste[0] is this method and ste[1] is its caller, such as writeData or readDataLocal. The
        // report reads like "File:DataMng.java Class:... Line:n Method:writeData Exception:msg",
        // and a null message appears as "null".
        StackTraceElement ste[] = e.getStackTrace();
        
        StringBuilder sb = new StringBuilder();
        sb.append("File:"); 
		sb.append(ste[1].getFileName());
        sb.append(" "); 
        sb.append("Class:"); 
		sb.append(ste[1].getClassName());
        sb.append(" "); 
        sb.append("Line:"); 
		sb.append(ste[1].getLineNumber());
        sb.append(" "); 
        sb.append("Method:"); 
		sb.append(ste[1].getMethodName());
        sb.append(" "); 
        sb.append("Exception:"); 
		sb.append(message);
		
		// The constructor always sets this field, and the cast requires mContext to be an
		// Activity.
		if(mGoogleAnalytics != null) {
			GoogleAnalytics.doTrackException((Activity)mContext, sb.toString(), isFatal);
		}
	}
}
