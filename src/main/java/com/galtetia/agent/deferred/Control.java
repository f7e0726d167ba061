/*
 * Drives a deferred Manager from a text console or from direct calls. execute first restarts the
 * jobs whose stored state is run, then loops over a numbered menu until 99 is entered. Each
 * operation comes in two forms: the no-argument form prompts for a job id and queue name to build
 * a fresh Job, and the jobId form looks an existing Job up, creating one if none is found. Both
 * forms then hand the Job to the matching Manager method. The Manager is fetched lazily by
 * managerName and kept in a field shared by every operation.
 */
package com.galtetia.agent.deferred;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

public class Control {

		/**
		 * Created on first need by startAll, getJob or view. resend uses it without that check, so
		 * a call to one of those must come first.
		 */
		private Manager mamager 		= null;
		/**
		 * manager name 저장
		 */
		private String managerName = "D_M";	

		/**
		 * As the only constructor, it always replaces the D_M initializer with the argument, null
		 * included.
		 */
		public Control(String managerName){
			this.managerName = managerName;
		}

		public void execute () {
			startAll ();

			boolean iExLoop = true;

			while(iExLoop) {
				printCommand();
				// A number with no case here does nothing and the menu is shown again.
				switch(getCommandNo("enter command")) {
					case 1 : {
						start ();
						break;
					}
					case 2 : {
						view();
						break;
					}
					case 3 : {
						pause ();
						break;
					}
					case 4 : {
						clear();
						break;
					}
					case 5 : {
						changeSequence();
						break;
					}
					case 6 : {
						changeDate();
						break;
					}
					case 7 : {
						close();
						break;
					}
					case 8 : {
						resume ();
						break;
					}
					case 99: {
						iExLoop=false;
						break;
					}
				}					
			}				
		}

		public String getManagerName() {
			return managerName;
		}

		public void setManagerName(String managerName) {
			this.managerName = managerName;
		}

		/**
		 * 모든 지연작업을 시작시킨다.
		 */
		public void startAll () {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT ("> Control.startAll()");

			// Obtained once per Control; later calls reuse the same Manager.
			if(mamager == null){
				mamager = Manager.getInstance (managerName);
			}

			if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
				DefaultLogger.logN ("get job list from deferred manager[" + managerName + "]");

			Job [] jobs = mamager.getJobListManager().getJobList();
			for (int iLoop = 0; iLoop < jobs.length; iLoop ++){
				if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
					DefaultLogger.logN ("Deferred Job List : {} {} {}", jobs[iLoop].getJobId(), jobs[iLoop].getState(), jobs[iLoop].getSequence());

				// Only jobs in the run state are restarted, compared without regard to case; each
				// restarted job is then added to the job list manager.
				if (jobs[iLoop].getState().equalsIgnoreCase(Job.STATE_RUN)){
					if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
						DefaultLogger.logN ("job[" + jobs[iLoop].getJobId() + "] state is run. schedule job");
					mamager.start(jobs[iLoop]);
					if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
						DefaultLogger.logN ("[" + jobs[iLoop].getJobId () + "] start new job. and added to job list");                    
					mamager.getJobListManager ().addJob(jobs[iLoop]);
				}
			}    					
			if (DefaultLogger.getLevel () >= DefaultLogger.NORMAL)
				DefaultLogger.logN ("started all deferred jobs of " + managerName);

			if (DefaultLogger.getLevel () >= DefaultLogger.TRACE)
				DefaultLogger.logT ("< Control.startAll()");
		}

		public void start () {
			Job job = getJob();
			mamager.registerJob (job);
		}

		public void start (String jobId) {
			Job job = getJob(jobId);
			mamager.registerJob (job);
		}

		/**
		 * The queue name comes from the prompt, whereas the jobId form uses this Control's
		 * managerName; both attach this Control's Manager.
		 */
		public Job getJob () {
			Job job = new Job();
			job.setJobId(getCommand("enter job id"));
			job.setManagerName(getCommand("enter manager queue name"));

			if(mamager == null){
				mamager = Manager.getInstance (managerName);
			}
			job.setManager(this.mamager);

			return job;
		}

		/**
		 * Looks in three places in turn: the Manager's job list, then the JobList singleton, and
		 * finally a new Job carrying only the id, this managerName and the Manager.
		 */
		public Job getJob (String jobId) {
			if(mamager == null){
				mamager = Manager.getInstance (managerName);
			}
			Job job = mamager.getJobListManager().getJob (jobId);
			if(job != null){
				return job;
			}else{
				DefaultLogger.logV("old job is null. #1");
				job = JobList.getInstance().getJob (jobId);
				if(job != null){
					return job;
				}else{
					DefaultLogger.logV("old job is null. #2");
					job = new Job();
					job.setJobId(jobId);
					job.setManagerName(managerName);

					job.setManager(this.mamager);
					return job;

				}
			}
		}

		/**
		 * 스케쥴 큐에 등록한 작업 목록을 보여 준다.
		 */
		public Job[] view () {
			if(mamager == null){
				mamager = Manager.getInstance (managerName);
			}
			Job[] jobs = mamager.getJobListManager().getJobList();        	
			for (int iLoop = 0; iLoop < jobs.length; iLoop ++){
				// Jobs are written to the log only at VERBOSE level, but the array is returned at
				// any level.
				if (DefaultLogger.getLevel () >= DefaultLogger.VERBOSE){
					StringBuffer stbLog = new StringBuffer();
					stbLog.append("<Control.view()>");
					stbLog.append(jobs[iLoop].getJobId());
					stbLog.append(" ");
					stbLog.append(jobs[iLoop].getState());
					stbLog.append(" ");
					stbLog.append(jobs[iLoop].getSequence());
					stbLog.append(" ");
					DefaultLogger.logV (stbLog.toString ()); 
				}
			}
			return jobs;
		}


		public void clear() {
			Job job = getJob ();
			mamager.clear (job);
		}

		public void clear (String jobId) {
			Job job = getJob (jobId);
			mamager.clear (job);
		}

		public void resume() {
			Job job = getJob ();
			mamager.resume (job);
		}

		public void resume (String jobId) {
			Job job = getJob (jobId);
			mamager.resume (job);
		}

		/**
		 * 작업 순번을 변경한다.
		 */
		public void changeSequence () {
			Job job = getJob ();
			job.setSequence(getCommand("enter new sequence"));
			mamager.change_seq (job);
		}

		public void changeSequence (String jobId, String sequence) {
			Job job = getJob (jobId);
			job.setSequence(sequence);
			mamager.change_seq (job);
		}

		/**
		 * 작업 기준일자를 변경한다.
		 */
		public void changeDate(){

			Job job = getJob();
			job.setBizDate (getCommand("enter new date"));
			mamager.change_date (job);
		}

		public void changeDate (String jobId, String bizDate) {
			Job job = getJob (jobId);
			job.setBizDate (bizDate);
			mamager.change_date (job);
		}

		public void close() {
			Job job = getJob();
			mamager.close (job);
		}

		public void close (String jobId) {
			Job job = getJob (jobId);
			mamager.close (job);
		}

		/**
		 * 작업을 일시 정지시킨다.
		 */ 	
		public void pause () {
			Job job = getJob();
			mamager.pause (job);
		}

		public void pause (String jobId) {
			Job job = getJob (jobId);
			mamager.pause (job);
		}

		/**
		 * Passes the arguments straight to the Manager and returns its reply unchanged.
		 */
		public String resend (String jobId, String seq, String date, String opt, String date_format){
			return mamager.resend (jobId, seq, date, opt, date_format);
		}

		private void printCommand () {
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("1. start \n");
			buffer.append("2. view  \n");
			buffer.append("3. pause \n");
			buffer.append("4. clear \n");
			buffer.append("5. change sequence\n");
			buffer.append("6. change date\n");
			buffer.append("7. close\n");
			buffer.append("8. resume\n");
			buffer.append("99. exit\n");
			System.out.println(buffer.toString());
		}

		/**
		 * Keeps asking until a line parses as an integer. -1 is the "not yet read" marker, so
		 * typing -1 also asks again. A null line makes parseInt throw NumberFormatException, which
		 * is caught and asks again as well.
		 */
		private int getCommandNo (String promt) {
			int cmdNo = -1;
			do {

				System.out.print(promt);
				String cmd = Utility.getCommand();
				try {
					cmdNo = Integer.parseInt(cmd);
				}catch (Exception e) {
					System.out.println("wrong number[" + cmd + "]. try again");
				}
			}while (cmdNo == -1);
			return cmdNo;
		}

		private String getCommand (String promt) {
			String result = null;
			do {

				System.out.print(promt +">");
				result = Utility.getCommand();
				// 빈 입력은 확인을 받은 경우에만 그대로 사용한다
				if (result != null && result.length() <= 0) {
					if (Utility.showConfirmMessage("your input[" + result + "] doesn't contain any character. Is it right?")) {
						break;
					}
					// A declined empty input is turned back into null so the loop asks again.
					result = null;
				}
			}while (result == null);
			return result;
		}

	}
