package com.galtetia.batch.action.file.separator;

import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 고정길이 + DELIMETER 형태의 파일을 분할처리하는 클래스
 *
 * <p>
 * 파일의 각 row의 길이가 모두 고정길이(unit_length)로 되어 있고 <br>
 * 각 ROW의 끝에는 DELIMETER 값(record_delimeter)이 붙어 있는 구조의 파일 처리
 * </p>
 *
 */
public class FixedLengthRecordDelimeterFileSeparator extends AbstractFileSeparator {

    /**
     * 고정길이+DELIMETER 구조의 파일을 지정한 라인수 단위로 분할처리한다.
     *
     * @param dir 파일이 있는 디렉토리 정보
     * @param filename 분할하려는 파일명
     * @param linesPerFile 분할처리할 라인 수
     * @return FileInfo[] 분할처리된 파일의 정보를 담고있는 객체
     * @throws Exception 파일 읽기 실패 또는 레코드 길이/구분자가 맞지 않을 경우
     */
    @Override
    public FileInfo[] separate(String dir, String filename, int linesPerFile) throws Exception{
        FileInputStream fis = null;
        File original_file = null;
        FileInfo[] result = null;
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FixedLengthRecordDelimeterFileSeparator.separate(String, String, int)");
        _filename = filename;
        _directory = dir;

        // Split a relative filename such as "sub/data.txt" into its folder ("sub") and bare name
        // ("data.txt"). A name without "/" gets an empty path part.
        if(_filename.indexOf("/") != -1) {
            int index = _filename.lastIndexOf("/");
            _file_name_only = _filename.substring(index+1);
            _file_path_only = _filename.substring(0,index);
        }else{
            _file_name_only = filename;
            _file_path_only = "";
        }

        String file = _directory +"/"+ _filename;

        String delimeterText = "";

        for(int i = 0; i < record_delimeter.length ;i ++)
            delimeterText += (record_delimeter[i]);

        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("start file split process[" +file+ "] with record length = "+unit_length+", record delimeter = "+ delimeterText);
        try{
            //빈 파일(또는 없는 파일)이면 원본 정보를 그대로 반환
            original_file  = new File(file);
            // File.length() is 0 both for an empty file and for a missing one, so neither is
            // split; the original file info is returned as the single result.
            if(original_file.length() < 1) {
                result = this.returnOriginal();
                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    DefaultLogger.logT("< FixedLengthRecordDelimeterFileSeparator.separate(String, String, int)");
                return result;
            }

            fis = new FileInputStream(original_file);
            int fileSize = (int) original_file.length(), totalRead = 0, offset = 0;

            // One physical row is the fixed data part plus the delimiter bytes. For example,
            // unit_length 100 with a 2-byte delimiter gives a 102-byte read buffer.
            int row_length = unit_length + record_delimeter.length ;

            byte[] read_data = new byte[row_length];
            int read_count = 0;

            if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("data buffer length = " + row_length);

            while((read_count = fis.read(read_data, 0, read_data.length)) >= 0) {
                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    DefaultLogger.logT("offset = " + offset +" read_count = " + read_count +" total = " + (read_count+offset));

                // A short read is accepted only for the last row of the file, and only when it
                // still holds at least unit_length bytes. This lets the final row arrive with no
                // delimiter, or only part of one; any shorter row anywhere fails the split.
                if(read_count < read_data.length) {
                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                        DefaultLogger.logT("read count is less than buffer length read length = " + read_count + " ");
                    if((read_count+offset) != fileSize)
                        throw new Exception("row lengh is not correct[" +read_count+ "] row length ["+read_data.length+"]");
                    else if((read_count < unit_length))
                        throw new Exception("final row lengh is not correct[" +read_count+ "] row length ["+read_data.length+"]");
                }

                //레코드 구분자가 맞지 않으면 exception 발생
                for(int i = unit_length, j = 0; i < read_count; i ++ ,j ++)
                    if(read_data[i] != record_delimeter[j])
                        throw new Exception("record delimeter is not correct[" + read_data[i] + "] delimeter [" + record_delimeter[j]+"]");

                //지정한 라인만큼 처리했으면 새로운 파일을 생성한다.
                if(fos == null || (line_no != 0 && line_no % linesPerFile == 0)) {
                    if(fos != null)
                        closeFile();
                    createFile();
                }
                line_no ++;
                // Each row is written as unit_length data bytes plus the full delimiter, so a last
                // row that had no delimiter gets one in its output file.
                write(read_data);
                offset += read_count;

                if(read_count == -1) break;
            }
            closeFile();
            // Collects the info of every output file created, in the order the files were created.
            result = (FileInfo[]) v.toArray(new FileInfo[0]);

            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                DefaultLogger.logN("finished file split process. splited to ["+ v.size() +"] files");

            if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("< FixedLengthRecordDelimeterFileSeparator.separate(String, String, int)");
        }catch(Exception e){
            DefaultLogger.logE(e, "failed to split file...");
            throw e;
        }finally{
            // The current output stream is closed even after a failure, so a partial split leaves
            // no open handle.
            if(fos != null){
                try{
                    fos.close();
                    fos = null;
                }catch(Exception ee){}
             }
            if(fis != null)
                fis.close();
        }
         return result;
    }//end of method


    /**
     * FileOutputStream 객체에 1라인의 레코드를 write하고 flush한다.
     * @param  data 읽어들인 원본파일의 데이터
     * @throws IOException
     */
    private void write(byte[] data) throws IOException {
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> FixedLengthRecordDelimeterFileSeparator.write(byte[], int, int, FileOutputStream)");
        // Only the data part is copied from the buffer. The delimiter always comes from
        // record_delimeter, not from the bytes read.
        fos.write(data,0, unit_length);
        fos.write(record_delimeter);
        fos.flush();
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< FixedLengthRecordDelimeterFileSeparator.write(byte[], int, int, FileOutputStream)");
    }//end of method
}//end of class
