package com.valrodex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Parcelable;
import android.util.Log;

import com.valrodex.nfc.interfaces.OnValrodexNFCListener;
import com.valrodex.nfc.model.NfcModel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads NDEF messages from tags and hands them to the listener. The context must be an Activity,
 * since onResume and onPause cast it.
 */
public class ValrodexNFCReadLibrary {

	/* Hex */
	public static final String CHARS = "0123456789ABCDEF";
	/* 태그 데이터가 문자인경우 식별자 */
	public static final int TYPE_TEXT = 1;
	/* 태그 데이터가 URL인경우 식별자 */
	public static final int TYPE_URI = 2;

	private NfcAdapter nfcAdapter;

	OnValrodexNFCListener listener;

	private Context context;
	private Activity activity;

	static final String TAG = "ValrodexNFCLibrary";

	private PendingIntent pendingIntent;
	private IntentFilter[] mIntentFilters;
	private String[][] mNFCTechLists;

	private NfcModel model;
	// 생성자 함수
	public ValrodexNFCReadLibrary (Intent intent, Context context, OnValrodexNFCListener listener) {
		this.listener = listener;
		this.context = context;
		// NFC를 이용하기 위해 NFC Adapter를 가져온다.
		nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		// SINGLE_TOP on the hosting activity's own class lets a tag intent reach the running
		// instance through onNewIntent.
		Intent activityIntent = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 떠 있는 액티비티로 태그 인텐트를 다시 받기 위한 PendingIntent
		pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
		// NDEF 메시지를 받을 IntentFilter를 초기화한다.

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

		try {
			// If addDataType throws, mIntentFilters stays null and dispatch gets no filters.
			ndef.addDataType("*/*");
			mIntentFilters = new IntentFilter[] {ndef};
		} catch (Exception e) {

		}
		// 포그라운드 디스패치에 사용할 NfcF 기술 목록
		mNFCTechLists = new String[][] {
				new String[] {NfcF.class.getName()},
		};

		if(intent != null) {
			String action = intent.getAction();

			// Only TAG_DISCOVERED launches are read here; NDEF launches are read in onResume.
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				readTag(intent);
			}
		}
	}
		public void onResume (Intent intent){
			if (nfcAdapter != null) {
				// Enabled while resumed and disabled in onPause; the two calls must stay paired.
				nfcAdapter.enableForegroundDispatch( (Activity) context, pendingIntent, mIntentFilters, mNFCTechLists);
			}
			// The intent must be non-null; its action may be null.
			Log.d(TAG, String.valueOf(intent.getAction()));
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				onNewIntent(intent);
			}
		}
			public void onPause () {
				if (nfcAdapter != null) {
					nfcAdapter.disableForegroundDispatch((Activity) context);
				}
			}
				public void onNewIntent (Intent intent){
					Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					if (tag != null) {
						byte[] tagId = tag.getId();
						Log.d(TAG, "\ud0dc\uadf8 ID : " + toHexString(tagId) + "\n");
					}
					if (intent != null) {
						readTag(intent);
					}
				}
					private void readTag (Intent passedIntent){
						Log.d(TAG, "readTag");
						Parcelable[] rawMsgs = passedIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
						if (rawMsgs == null) {
							Log.d(TAG, "rawMsgs == null");
							return;
						}
						// One entry per record, in the order of the messages and their records.
						ArrayList<NfcModel> models = new ArrayList<NfcModel>();
						if (rawMsgs != null) {
							NdefMessage[] msgs;
							Log.d(TAG, "rawMsgs != null");
							msgs = new NdefMessage[rawMsgs.length];
							for (int i = 0; i < rawMsgs.length; i++) {
								msgs[i] = (NdefMessage) rawMsgs[i];
								NdefRecord[] rcds = msgs[i].getRecords();
								for (NdefRecord rcd : rcds) {

									byte[] payload = rcd.getPayload();
									byte[] type_rcd = rcd.getType();

									// 첫 바이트의 최상위 비트로 인코딩을 판단한다.
									String textEncoding = "UTF-8";
									int textStart = 0;
									if (payload.length > 0) {
										// 0200 is octal for 0x80, the top bit: a first byte of
										// 0x02 gives UTF-8, 0x82 gives UTF-16.
										textEncoding = (payload[0] & 0200) == 0 ? "UTF-8" : "UTF-16";
										// A text record's text follows its status byte and its
										// language code, whose length is the status byte's low 6 bits.
										if (Arrays.equals(type_rcd, NdefRecord.RTD_TEXT)) {
											textStart = Math.min(1 + (payload[0] & 0x3F), payload.length);
										}
									}
									// The type is ASCII whatever the payload's encoding.
									String strType = new String(type_rcd, Charset.forName("US-ASCII"));
									Log.d(TAG, "type : " + strType);
									String strPayload = new String(payload, textStart, payload.length - textStart, Charset.forName(textEncoding));
									Log.d(TAG, "payloadStr : " + strPayload);

									models.add(new NfcModel(strType, strPayload));
								} // end forEach
							}
						}

						// Called even with no entries; listener must be non-null.
						listener.onReceiveMessage(models.toArray(new NfcModel[models.size()]));
					}



	public static String toHexString(byte[] data)  {  // byte 배열을 16진수 문자열로 변환
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < data.length; i++) {
			// Two characters per byte, high nibble first: 0xA5 gives "A5". The 0x0F mask drops
			// sign extension.
			sb.append(CHARS.charAt((data[i] >> 4) & 0x0F)).append(CHARS.charAt(data[i] & 0x0F));
		}
		return sb.toString();
	}	//toHex
}
