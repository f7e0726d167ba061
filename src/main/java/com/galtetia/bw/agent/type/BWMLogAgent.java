package com.galtetia.bw.agent.type;

import com.galtetia.agent.type.Agent;
import com.galtetia.agent.util.AgentLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * BW 로그 수집
 */
public class BWMLogAgent implements Agent {
    /**
     *  로그 파일 내용을 shell을 통해 가져온다.
     *  @param  path : 로그 경로
     *  @param  keyword : 키워드
     * @return  로그 라인 목록
     * @exception  Exception
     */
    public ArrayList getBWMLog(String path, String keyword) throws Exception {
    	
    	// Returns an empty list when the file does not exist; shell or read failures are rethrown
    	// as a plain Exception.
    	String                  cmd     = null;
       	String[]                cmds    = null;

    	//가져온 로그 라인을 저장한다.
        ArrayList				lines	= new ArrayList();

        /////////////////////////////////////////////////////////////////
        //window, unix(sun, linux) 구분
        //리눅스의 경우, 다음으로 명령이 수행 되어야한다.
        //  /bin/sh -c [CMD]
        ////////////////////////////////////////////////////////////////
        //현재의 OS가 윈도우즈 계열인지 확인한다.
        String osName = System.getProperty("os.name");
        // Case-insensitive substring test, so any os.name containing "WIN" takes the Windows
        // branch.
        boolean isWindows = osName.toUpperCase().indexOf("WIN") != -1;
        if(isWindows) {
            //윈도우즈 계열인 경우(2000, xp, winNT)
            String findStr = "";
            if(keyword!=null) {
            	if(keyword.length()>0) {
            		//키워드 안의 큰따옴표는 두 번 써서 인용 밖으로 벗어나지 않게 한다.
            		findStr = "|find \"" +keyword.replace("\"", "\"\"") +"\"";
            	}
            }
            
            // On Windows this command string is only logged; the lines are read directly in Java
            // below.
            cmd = "type \"" +path +"\"" +findStr +" & exit";
            cmds = new String[3];
            cmds[0] = "cmd";
            cmds[1] = "/k";
        }
        else {
            //유닉스, 리눅스 계열인 경우
        	String findStr = "";
            if(keyword!=null) {
            	if(keyword.length()>0) {
            		//작은따옴표로 감싸 셸이 키워드를 해석하지 않게 한다.
            		findStr = "|grep  '" +keyword.replace("'", "'\\''") +"'";
            	}
            }
        		
            // Quoting the path and writing each embedded quote as '\'' keeps it one literal shell
            // word; a'b becomes 'a'\''b'.
            cmd = "cat '" +path.replace("'", "'\\''") +"'" +findStr;
            cmds = new String[3];
            cmds[0] = "/bin/sh";
            cmds[1] = "-c";
        }

        AgentLog.log(cmd);

        //로그파일이 존재하지 않는다면 명령 수행은 패스.
        File prinfoF = new File(path);
        // A missing file returns early, before the line-count log.
        if(!prinfoF.exists()){
        	return lines;
        }
        else {
            Process process = null;     //shell 실행 Process 객체
            BufferedReader	reader	= null;
            String line = null;         //shell로 부터 결과를 읽은 라인

            try{
                if(isWindows) {
                    //윈도우즈 계열은 type/find 와 같이 파일을 직접 읽어 키워드가 포함된 라인만 담는다.
                    boolean filter = keyword != null && keyword.length() > 0;
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(prinfoF)));
                    while ((line = reader.readLine()) != null) {
                        // Plain case-sensitive substring match; a null or empty keyword keeps
                        // every line.
                        if(!filter || line.indexOf(keyword) != -1) {
                            lines.add(line);
                        }
                    }
                }
                else {
                    //unix(linux)의 경우 cat 명령수행.
                    cmds[2] = cmd;
                    process = Runtime.getRuntime().exec(cmds);

                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    //결과의 모든 라인을 목록에 담는다.
                    while ((line = reader.readLine()) != null) {
                        // Filtering already happened in grep, so every output line is kept here.
                        lines.add(line);
                    }
                    // Output is fully read before waiting, so the child never blocks on a full
                    // pipe.
                    process.waitFor();
                }
            }catch(Exception e){
                throw new Exception("Shell을 실행시키는데 실패하였습니다:"+e.getMessage());
            }finally{
                if(reader != null) try{ reader.close();} catch(Exception e) {}
                if(process != null) {
                    // Runs even after a read failure, so the shell process does not outlive the
                    // call.
                    process.destroy();
                }
            }
        }

        AgentLog.log("가져온 로그 라인수 : " +lines.size());

        return lines;
    }
}
