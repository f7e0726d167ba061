package com.galtetia.transformer.parser;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.data.ISOMessage;
import com.galtetia.transformer.common.ArrayInput;

/**
 * Bitmap state lives in instance fields and every parse call overwrites it, so one instance
 * handles one message at a time.
 */
public class ISO8583Parser {
	
	/**
	 * Holds one ASCII '0' or '1' per bit. Index 0 is the first bit of the message.
	 */
	private byte[] primaryBitMap = new byte[64];
	private byte[] secondaryBitMap = new byte[64];
	private boolean hasSecondaryBitMap = false;
	
	/* constants for field length type */
	private final int L_VAR = 1;	/* one digit header value */
	private final int LL_VAR = 2;	/* two digit header value */
	private final int LLL_VAR = 3;	/* three digit header value */
	
	public ISO8583Parser(RuleCacheManager rMgr) {
		super();
	}
	
	public ArrayInput parse(byte[] data, DataStructure ds) {
		
		ArrayInput ai = new ArrayInput();

		/* 로그당 여러개의 ISO값이 있을 수 있지만 현재는 한개의 라인로그마다 한개의 ISO값이
		 * 들어있다는 가정하에 프로그램을 작성한다. 향후 멀티라인의 ISO로그를 지원하려면
		 * array의 2번째 인덱스를 동적으로 할당해주어야 한다. */
		byte[][][] rd = new byte[1][][];
		ai.setData(rd);
		
		/* 
		 * MSGID를 몇바이트 사용하고 있는지를 XML로 부터 읽어오는 것과는 별개로 이 
		 * 문제에서는 무조건 4바이트를 사용한다는 전제하에 코딩한다. 
		 */
		final int MSGID_SIZE = 4;
		
		/* 
		 * 우선 해당 로그에 대한 ISO메세지 엘리먼트들을 얻는다 
		 */
		ISOMessage[] isoMsgs = ds.getIsoMessages();
		
		/* Transformer 포맷상으로는 여러개의 ISO가 하나의 원본데이터에
		 * 포함될 수 있도록 되어 있으므로 어레이 형태로 각각의
		 * ISO메세지별로 값을 담아야 하지만 여기서는 첫번째 인덱스는
		 * 무시하고 0번만 사용하도록 한다. 
		 */
		rd[0] = new byte[130][];
		
		int offset = 0; /* 파싱하면서 오프셋을 이동하기 위한 변수 */
		
		if (data == null) {
			DefaultLogger.logE("message is null ");
		}
		/* MSGID부분만 복사함 */
		rd[0][0] = new byte[MSGID_SIZE];
		// The first four bytes are always taken as the message type and stored at index 0.
		System.arraycopy(data, offset, rd[0][0], 0, MSGID_SIZE);
		offset += MSGID_SIZE;
		
		/* BITMAP을 읽어서 문자열로 한개씩 칼럼별로 읽을 수 있도록 primaryBitMap,
		 * secondaryBitMap에 넣는다. 필드타입 0은 바이너리 비트맵임 */
		if (isoMsgs[1].getFieldType() == 0) {
		
			// The bitmap definition at index 1 decides the encoding: type 0 means 8 raw bytes, any
			// other type means 16 hex characters. Adding 256 keeps leading zeros: 0x05 gives 261,
			// which is "100000101", and dropping the first digit leaves "00000101".
			for (int i = 0; i < 8; i++) {
				/* 획득된 바이트값마다 [1byte 각각의 비트]*8 이 필요하므로 i를
				 * 3만큼 시프트연산하여 8을 곱해준다. */
				byte[] b = Integer.toBinaryString(256 + (0x00FF & data[i + offset]))
				.getBytes();
				
				/* 최초 1자리는 256을 더해 생긴 값이므로 무시함*/
				System.arraycopy(b, 1, primaryBitMap, i << 3, 8);
			}
			offset += 8;
		}
		else {
			for (int i = 0; i < 8; i++) {
				/* hex인 경우는 2바이트를 읽으므로 new byte[2] 필요
				 */
				byte[] subBytes = new byte[2];
				// Two hex characters make one byte. For example, "8A" is 138, plus 256 is
				// "110001010" in binary, stored as "10001010". A pair that is not hex throws
				// NumberFormatException.
				System.arraycopy(data, offset + (i << 1), subBytes, 0, 2);
				/* 획득된 2바이트마다 [1byte 각각의 비트]*8 이 필요하므로 i를
				 * 3만큼 시프트연산하여 8을 곱해준다. */
				byte[] b = Integer.toBinaryString(256 + Integer.parseInt(
						new String(subBytes), 16))
				.getBytes();
				
				/* 최초 1자리는 256을 더해 생긴 값이므로 무시함*/
				System.arraycopy(b, 1, primaryBitMap, i << 3, 8);
			}
			offset += 16;
		}
		
		/* 이하는 동일함*/
		/* secondary bit map이 있는지 검사함 */
		hasSecondaryBitMap = primaryBitMap[0] == '1';
		/* secondaru bitmap이 있으면 읽음 */
		if (hasSecondaryBitMap) { 
			// The secondary bitmap uses the same encoding as the primary one.
			if (isoMsgs[1].getFieldType() == 0) {
			
			for (int i = 0; i < 8; i++) {
				byte[] b = Integer.toBinaryString(256 + (0x00FF & data[i + offset]))
				.getBytes();
				
				System.arraycopy(b, 1, secondaryBitMap, i << 3, 8);
			}
			offset += 8;
			}
			/*hex format인 경우*/
			else {
				for (int i = 0; i < 8; i++) {
					/* hex인 경우는 2바이트를 읽으므로 new byte[2] 필요
					 */
					byte[] subBytes = new byte[2];
					System.arraycopy(data, offset + (i << 1), subBytes, 0, 2);
					/* 획득된 2바이트마다 [1byte 각각의 비트]*8 이 필요하므로 i를
					 * 3만큼 시프트연산하여 8을 곱해준다. */
					byte[] b = Integer.toBinaryString(256 + Integer.parseInt(
							new String(subBytes), 16))
					.getBytes();
					
					/* 최초 1자리는 256을 더해 생긴 값이므로 무시함*/
					System.arraycopy(b, 1, secondaryBitMap, i << 3, 8);
				}
				offset += 16;
			}
		}
		
		/* 
		 * 각각의 필드값을 획득하여 ArrayInput에 담음 
		 * 필드의 로그트랜스포머에서 시작한 번호와, ISO에서 사용하는 번호가
		 * 동일함으로 1번필드가 ArrayInput의 2번 배열에 대응됨. 
		 * 물론 MSGID를 나타내는 0번 배열의 값이 1만큼 밀려마지막에 대응됨 
		 * */

		/* primary부분의 bit가 링크되어 있는 필드값을 읽어냄 */
		for (int i = 3; i < 66; i++) {

			// Index i in isoMsgs and rd[0] stands for ISO field i-1 and is tested by bit i-2.
			// Starting at 3 skips bit 0, which only flags the secondary bitmap that has already
			// been consumed.
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("primaryBitMap[" + i + " - 2] == "
						+ (char)primaryBitMap[i - 2] + " length = "
						+ isoMsgs[i].getFieldLength() + ", length type = "
						+ isoMsgs[i].getFieldLengthType());
			}
			/* 해당필드가 실제 사용하는 비트인 경우, 비트가 1인경우임 */
			if (primaryBitMap[i - 2] == '1') {
				
				/* 1).설정된 기본 길이 바이트를 읽음 */
				/* 2).가변길이일 경우 길이를읽음 
				 *    단, 길이를 나타내는 부분은 ISO에서는 길이로 치지 않으므로
				 *    길이를 읽은 뒤 다시 길이의 길이만큼 offset을 이동해야함 
				 */

				int isoFLen = isoMsgs[i].getFieldLength();
				int readLen = isoMsgs[i].getFieldLength();
				/* 가변길이의 순서대로 하나, 둘, 셋자리 길이변수 체크 */
				if (isoMsgs[i].getFieldLengthType() == L_VAR) {
					try {
						isoFLen  = Integer.parseInt(new String(data, offset, 1));
						offset += 1;
					}
					catch (NumberFormatException nfe) {
						throw nfe;
					}
				}
				else if (isoMsgs[i].getFieldLengthType() == LL_VAR) {
					try {
						isoFLen  = Integer.parseInt(new String(data, offset, 2));
						offset += 2;
					}
					catch (NumberFormatException nfe) {
						throw nfe;
					}
				}
				else if (isoMsgs[i].getFieldLengthType() == LLL_VAR) {
					try {
						isoFLen = Integer.parseInt(new String(data, offset, 3));
						offset += 3;
					}
					catch (NumberFormatException nfe) {
						throw nfe;
					}
				}
				// isoFLen is the configured length unless the length type is 1, 2 or 3. In that
				// case that many ASCII digits precede the value and do not count toward it.
				// Example: an LL prefix "12" moves offset by 2 + 12. Fields are read back to back
				// in bit order, so one wrong length shifts every later field, and data that is too
				// short throws from arraycopy.
				rd[0][i] = new byte[isoFLen];
				try {
					System.arraycopy(data, offset, rd[0][i], 0, isoFLen);
					offset += isoFLen;
				}
				catch (RuntimeException e) {
					throw e;
				}
			}
		}
		/* secondary부분의 bit가 링크되어 있는 필드값을 읽어냄 */
		for (int i = 66; i < 130; i++) {

			// Index i from 66 maps to secondary bit i-66, which covers ISO fields 65 to 128.
			// Without a secondary bitmap these stay null.
			if (hasSecondaryBitMap && secondaryBitMap[i - 66] == '1') {

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("secondaryBitMap[" + (i) + " - 66] == "
							+ (char)secondaryBitMap[i - 66] + " length = "
							+ isoMsgs[i].getFieldLength() + ", length type = "
							+ isoMsgs[i].getFieldLengthType());
				}
				
				
				int isoFLen = isoMsgs[i].getFieldLength();
				int readLen = isoMsgs[i].getFieldLength();
				/* 가변길이의 순서대로 하나, 둘, 셋자리 길이변수 체크 */
				if (isoMsgs[i].getFieldLengthType() == L_VAR) {
					isoFLen  = Integer.parseInt(new String(data, offset, 1));
					offset += 1;
				}
				else if (isoMsgs[i].getFieldLengthType() == LL_VAR) {
					isoFLen  = Integer.parseInt(new String(data, offset, 2));
					offset += 2;
				}
				else if (isoMsgs[i].getFieldLengthType() == LLL_VAR) {
					isoFLen = Integer.parseInt(new String(data, offset, 3));
					offset += 3;
				}
				rd[0][i] = new byte[isoFLen];
				System.arraycopy(data, offset, rd[0][i], 0, isoFLen);
				offset += isoFLen;
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("parsed iso values");
			// Only filled indexes are logged; fields whose bit was 0 stay null in rd[0].
			for (int i = 0; i < rd[0].length; i++) {
				if (rd[0][i] != null) {
					DefaultLogger.logV("[" + i + "][" + isoMsgs[i].getFieldName() + "][" +
							new String(rd[0][i]) + "]");
				}
			}
		}

		return ai;
	}
}
