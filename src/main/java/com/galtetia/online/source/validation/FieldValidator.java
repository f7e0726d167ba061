package com.galtetia.online.source.validation;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.validate.IValidator;
import com.galtetia.common.validate.exception.ValidateException;
import com.galtetia.transformer.common.ArrayInput;

/**
 * Field Validator.
 */
public final class FieldValidator {

	private int recordType;

	private int groupIndex;

	private int repeatIndex;

	private int fieldIndex;

	private int maxLength;

	private IValidator validator;

	/**
	 * Constructor.
	 * 
	 * @param rType
	 *            rType
	 * @param gIndex
	 *            gIndex
	 * @param rIndex
	 *            rIndex
	 * @param fIndex
	 *            fIndex
	 * @param validator
	 *            validator
	 * @param maxLength
	 *            maximum byte length, 0 for no check
	 */
	public FieldValidator(int rType, int gIndex, int rIndex, int fIndex, IValidator validator, int maxLength)
	{
		this.recordType = rType;
		this.groupIndex = gIndex;
		this.repeatIndex = rIndex;
		this.fieldIndex = fIndex;
		this.validator = validator;
		this.maxLength = maxLength;
	}

	/**
	 * call validator.
	 * 
	 * @param arrayInput
	 *            arrayInput
	 * @exception ValidateException
	 */
	public final void validate(ArrayInput arrayInput) throws ValidateException {
		// Selects the field source: a header field when recordType is non-negative, a plain data
		// field when repeatIndex is negative, otherwise every repeat of a group field.
		String[] field = null; // data
		int[][] repeatCountInfo = arrayInput.getRepeatCountInfo();
		if (recordType >= 0) {
			/* header field */
			field = new String[1];
			field[0] = new String(arrayInput.getHeader()[fieldIndex]);
		} else if (repeatIndex < 0) {
			/* normal non group field check */
			field = new String[1];
			field[0] = new String(arrayInput.getData()[groupIndex][fieldIndex]);
		} else {
			/* group repeat check */
			field = new String[repeatCountInfo[groupIndex][repeatIndex]];
			for (int i = 0; i < repeatCountInfo[groupIndex][repeatIndex]; i++) {
				field[i] = new String(arrayInput.getDetail()[groupIndex][repeatIndex][i][fieldIndex]);
			}
		}
		for (int i = 0; i < field.length; i++) {
			/**
			 * byte 길이가 맞을 시만 validate 하고
			 * 길이가 맞지 않을 시 바로 error를 던짐.
			 */
			if (maxLength != 0 && field[i] != null)
			{
			  if(field[i].getBytes().length < 0 || field[i].getBytes().length >  maxLength )
			  {
				String[] args = { 

						new StringBuilder("[")

						.append(recordType).append(":")

						.append(groupIndex).append(":")

						.append(repeatIndex).append(":")

						.append(i).append(":")

						.append(fieldIndex)

						.append(": expected length : ")

						.append(maxLength)

						.append(" fieldData")

						.append(field[i])

						.append("]").toString() };

				// Error 507 carries the position as record:group:repeat:index:field plus the
				// expected length and data.
				throw new ValidateException(ErrorCode.VALIDATE_LENGTH_FAIL, args);
			  }
			}
			
			// Runs only after the length check passes; error 501 reports the same position and the
			// data.
			if (!validator.isCorrect(field[i])) {
				String[] args = {

						new StringBuilder("[")

						.append(recordType).append(":")

						.append(groupIndex).append(":")

						.append(repeatIndex).append(":")

						.append(i).append(":")

						.append(fieldIndex).append(":")

						.append(field[i])

						.append("]").toString() };
				throw new ValidateException(ErrorCode.VALIDATE_FAIL, args);

			}
		}
		
	}
}

// end of FieldValidator.java
