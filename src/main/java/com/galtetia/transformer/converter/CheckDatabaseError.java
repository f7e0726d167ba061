/*
 * Decides whether a record appears in an error file and returns one of three caller-given strings.
 * The file sits in an "error" folder under a fetch path taken from properties, chosen by the
 * context type, and is named from runtime-context ids plus a sequence number. The key inputs are
 * joined into one string, and the file is scanned line by line for a line that starts with it.
 */
package com.galtetia.transformer.converter;

import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.transformer.exception.ConvertException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CheckDatabaseError implements IConverter {

    /**
     * Inputs are: the sequence number, the value for no match or no file, the value for a match,
     * the value for an error, and then the key values.
     */
    public Object execute(Object[] inputs) throws ConvertException {
        if (inputs.length < 5) {
            throw new ConvertException(ErrorCode.TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL, "CheckError input parameter count is " +
                                       inputs.length + ".");
        }

        String context_type = (String) RuntimeContextFactory.getRuntimeContext().get(
                                  RuntimeContext.CONTEXT_TYPE);
        String contextid = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXTID);
        // Throws NumberFormatException when the first input is not a number.
        int seq = Integer.parseInt((String) inputs[0]);
        String fileindex = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.FILEINDEX);

        String defaultValue = (String) inputs[1];
        String matchedValue = (String) inputs[2];
        String errorValue = (String) inputs[3];

        File error_file = null;

        if (context_type.equals("batch")) {
            String error_dir = Common.replaceEnv(Common.getProperty("batch.fetch.path")) + "/error/";

            File error_dir_file = new File(error_dir);
            // For batch, context id "C1", sequence 3 and file index "0" give the file name
            // "C1.3.0".
            String file_name = contextid + "." + seq + "." + fileindex;

            error_file = new File(error_dir_file, file_name);
        } else if (context_type.equals("deferred")) {
            String serviceid = (String) RuntimeContextFactory.getRuntimeContext().get(
                                   RuntimeContext.SERVICEID);
            String error_dir = Common.replaceEnv(Common.getProperty(Common._KEY_DFD_FETCH_PATH)) + "/error/";

            File error_dir_file = new File(error_dir);
            // Deferred names put the service id in front, as in "S1.C1.3.0".
            String file_name = serviceid + "." + contextid + "." + seq + "." + fileindex;

            error_file = new File(error_dir_file, file_name);
        } else {
            DefaultLogger.logE("Check Error : not support context type : {}", context_type);

            return errorValue;
        }

        // A missing file returns the default value before the key string is built.
        if (!error_file.exists())
            return defaultValue;

        StringBuffer sb = new StringBuffer();

        // Each key value becomes its text, with line breaks converted by Utility.convertCRLF,
        // followed by the character with code 20; a null becomes "<__NULL__>" followed by the same
        // character.
        for (int i = 4; i < inputs.length; i++) {
            Object v = inputs[i];

            if (v == null) {
                sb.append("<__NULL__>" + ((char) 20));

                continue;
            }

            sb.append(Utility.convertCRLF(v.toString()) + ((char) 20));
        }

        String matchString = sb.toString();

        BufferedReader br = null;
        String str = null;
        boolean match = false;
        try {
            br = new BufferedReader(new FileReader(error_file));

            while ((str = br.readLine()) != null) {
                // This is a prefix test, so a line may hold more fields after the keys. The
                // trailing separator stops key "A" from matching a line that begins "AB".
                if (str.startsWith(matchString)) {
                    match = true;
                    break;
                }
            }
            if (match)
                return matchedValue;
        } catch (Exception e) {
            // Read failures return the error value instead of throwing.
            DefaultLogger.logE(e, e.getMessage());
            return errorValue;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }

        return defaultValue;
    }

    public void initialize(final IConverterLocker locker, final IConverterListener listener) {
    }

    public void terminate() {
    }
}
