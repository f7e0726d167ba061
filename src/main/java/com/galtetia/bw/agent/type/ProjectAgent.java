/*
 * Collects BW project information and acts on projects for the agent. Listing, starting and
 * stopping go through a lazily created admin utility. Listing builds one five-column row per
 * matching project. Start and stop only hand the command to a background thread. The four setters
 * each update one column of a repository row keyed by project name and host, opening the
 * connection in the shared db field through initRepository, committing and closing it within the
 * same call.
 */
package com.galtetia.bw.agent.type;

import com.galtetia.agent.type.Agent;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.bw.util.ConnectorUtil;
import com.galtetia.bw.util.ReportUtil;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 *프로그램명: ProjectAgent.java<p>
 *프로그램설명: 프로젝트 정보 수집<p>
 */
public class ProjectAgent implements Agent{
    /**
     * Created by init on first use and reused afterwards; it stays null after a failed
     * construction, and the next init call tries again.
     */
    private AdminUtil adminUtil;

    /**
 	 * 관리 유틸리티 초기화
 	 */
	private void init() {
    	try{
     		// The null check creates the utility once per agent instance, and every public admin
     		// method calls init first.
     		if(adminUtil == null) {
     			adminUtil = new AdminUtil();
     		}
   		}catch(Exception e){
          DefaultLogger.logE(e, "failed to initialize project utility");
   		}
	}

    /**
     * project 목록을 리턴한다.
     * @param name project 이름
     * @return project 목록
     */
    public String[][] getProjects(String name) throws Exception {
        init();
        Vector vecResult = new Vector();
        try {
            // Filtering is also applied below by substring, so a null or blank name keeps every
            // returned project.
            BWProjectBean[] projects = adminUtil.getAllProjects(name);
            for(int i = 0; i < projects.length; i++) {
                // Case-sensitive substring match: the name "Ord" keeps "OrderFlow" but drops
                // "orderflow".
                if(name != null && (name.trim().length() > 0 && projects[i].getName().indexOf(name) == -1)) {
                    continue;
                }
                // Columns are 0 full path, 1 proxy path names, 2 connector names, 3 status name
                // and 4 deploy time.
                String sProject[] = new String[5];
                sProject[0] = projects[i].getFullPath();

                //프로젝트내 프록시 쓰는 경우 리스트 가져오기
                sProject[1] = "";
                BWProxyBean[] proxies = adminUtil.getProxies(projects[i].getFullPath()); 
                StringBuffer sbProx = new StringBuffer();
                // A null proxy array leaves the column empty; otherwise each name ends with a
                // newline, so proxies a and b give "a\nb\n".
                for(int j=0; proxies !=null && j < proxies.length; j++){
                	sbProx.append(proxies[j].getPathName()).append("\n");
                }
                sProject[1] = sbProx.toString();
                
                //프로젝트내 커넥터 사용 정보 추가
                sProject[2]="";
                ConnectorUtil cu = ConnectorUtil.getInstance();
                ConnectorBean[] ars = cu.getConnectors(projects[i].getFullPath(),false);
                StringBuffer sbConns = new StringBuffer();
                for(int j=0; j<ars.length; j++) {
                	sbConns.append(ars[j].getName()).append("\n");
                }
                sProject[2]= sbConns.toString();
                
                // The numeric status from checkProject is turned into its display name.
                sProject[3] = AdminUtil.getStatusName(adminUtil.checkProject(projects[i].getFullPath()));
                sProject[4] = Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss", projects[i].getDeployed());

                vecResult.add(sProject);
            }
        }catch(Exception e) {
            // The error is logged and then rethrown unchanged, so the caller gets no partial list.
            DefaultLogger.logE(e, "failed to get list projects");
            throw e;
        }

        // The zero-length typed array only fixes the element type; the result has one row per kept
        // project.
        return (String[][]) vecResult.toArray(new String[0][0]);
    }

    /**
     * project를 기동한다.
     * @param projectName project 이름
     */
    public void startProject(String projectName) throws Exception {
        init();

        // The given name is resolved to the project's full path, which is what the command thread
        // receives.
        BWProjectBean project = adminUtil.getProject(projectName);
        String name = project.getFullPath();

        ProjectCommandThread t = new ProjectCommandThread(this, adminUtil, name, "start");
        // The command runs asynchronously, so this returns before the project has started and the
        // log only records the request.
        t.start();

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("requested to start project " + projectName);
    }

    /**
     * project를 정지한다.
     * @param projectName project 이름
     */
    public void stopProject(String projectName) throws Exception {
        init();

        BWProjectBean project = adminUtil.getProject(projectName);
        String name = project.getFullPath();

        ProjectCommandThread t = new ProjectCommandThread(this, adminUtil, name, "stop");
        t.start();

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("requested to stop project " + projectName);
    }

    /**
     * Needs no admin utility; the report is built by a fresh ReportUtil for the given path and
     * returned as text.
     */
    public String viewProject(String path) throws Exception {
        ReportUtil ru = new ReportUtil();

        StringBuffer sb = ru.buildReportForIsm(path);
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("return from report util[" + sb.toString() + "]");
        return sb.toString();
    }

    /// repository 관련 메소드
    protected PreparedStatement pstmt = null;
    /**
     * Set by initRepository and shared by the setters and by close; each setter replaces it with a
     * new connection.
     */
    protected CommonDatabase    db;

    /**
     * Writes v as given into autostart for the row matching project name and host.
     */
    public void setAutostart(String phost, String projectName, String v) throws Exception {
        initRepository();

        pstmt = db.createPreparedStatement("update mdproject set autostart = ? where pname = ? and phost = ?");
        db.setParameter(pstmt,1,v);
        db.setParameter(pstmt,2,projectName);
        db.setParameter(pstmt,3,phost);
        int rows = pstmt.executeUpdate();
        // Commits only when a row matched; with zero rows the update is neither committed nor
        // reported, and the connection is still closed.
        if(rows > 0)
            db.commit();
        db.close();
    }

    public void setMonitored(String phost, String projectName, String v) throws Exception {
        initRepository();

        pstmt = db.createPreparedStatement("update mdproject set monitored = ? where pname = ? and phost = ?");
        db.setParameter(pstmt,1,v);
        db.setParameter(pstmt,2,projectName);
        db.setParameter(pstmt,3,phost);
        int rows = pstmt.executeUpdate();
        if(rows > 0)
            db.commit();
        db.close();
    }

    public void setPriority(String phost, String projectName, String v) throws Exception {
        initRepository();

        pstmt = db.createPreparedStatement("update mdproject set priority = ? where pname = ? and phost = ?");
        db.setParameter(pstmt,1,v);
        db.setParameter(pstmt,2,projectName);
        db.setParameter(pstmt,3,phost);
        int rows = pstmt.executeUpdate();
        if(rows > 0)
            db.commit();
        db.close();
    }

    public void setDR(String phost, String projectName, String v) throws Exception {
        initRepository();

        pstmt = db.createPreparedStatement("update mdproject set dr = ? where pname = ? and phost = ?");
        db.setParameter(pstmt,1,v);
        db.setParameter(pstmt,2,projectName);
        db.setParameter(pstmt,3,phost);
        int rows = pstmt.executeUpdate();
        if(rows > 0)
            db.commit();
        db.close();
    }

    /**---------------------------------------------------------------------
          Function: initRepository
          Description:  Repository DB Object 생성

          Parameters:
              None.
          Return:
              None.
    -----------------------------------------------------------------------*/
    protected void initRepository() {

        DBCommon dataBaseInfo = new DBCommon();

        // Connection settings come from the resource entry named repository and replace the empty
        // DBCommon created above.
        dataBaseInfo = Common.getResourceDB("repository");

        db = DatabaseFactory.getDatabase(dataBaseInfo._DB_TYPE, dataBaseInfo, false);
        db.init(dataBaseInfo);
        db.connect();
        // Auto-commit is off so each setter decides whether to commit after its update.
        db.setAutoCommit(false);
    }

    /**---------------------------------------------------------------------
         Function: Close
         Description: Repository DB 연결 종료

         Parameters:
             None.
         Return:
             None.
    -----------------------------------------------------------------------*/
    private void close() {
        // Any close failure is ignored, and db is cleared so a later close does nothing.
        try{
           if(db != null) db.close();
           db = null;

        }catch(Exception e) {
        }
    }

    /**---------------------------------------------------------------------
          Function: reset
          Description: Repository DB 연결을 다시 맺는다.
    -----------------------------------------------------------------------*/
    public void reset() {
        DefaultLogger.logN("reset called");

        // repository DB close
        close();
        // Closing first means reset leaves exactly one new connection open in db, which the next
        // setter replaces.
        initRepository();
    }
}
