-- Tables of the util admin part (MariaDB): batch scheduler, monitor repository tables, monitor DB notifier.

-- util.scheduler: one row per schedule (ScheduleListLoader); lastupdated is text yyyyMMddHHmmssSSS
create table if not exists schedule (
	scheduleid      varchar(64)  not null primary key,
	ruleid          varchar(64),
	schedulename    varchar(200),
	sourcefile      varchar(1000),
	targetfile      varchar(1000),
	queryparam      varchar(1000),
	preparam        varchar(1000),
	postparam       varchar(1000),
	expression      varchar(200),
	scheduletype    varchar(1),
	rerun           varchar(10),
	synchronous     varchar(10),
	lastupdated     varchar(17),
	jobtype         varchar(1),
	reruninterval   varchar(20),
	repeatcount     int default 0,
	status          varchar(1)
);

-- sub schedules of a complex schedule, run in executeorder
create table if not exists cscheduledetail (
	scheduleid       varchar(64) not null,
	subscheduleid    varchar(64) not null,
	executeorder     int not null,
	executecondition varchar(1),
	primary key (scheduleid, executeorder)
);

-- one row per run (ScheduleJob, ComplexScheduleJob, BatchScheduler)
create table if not exists scheduleexecution (
	executionid     varchar(64) not null,
	scheduleid      varchar(64),
	ruleid          varchar(64),
	processtime     varchar(17),
	resultcode      int,
	resultmessage   varchar(4000),
	elapsed         int,
	subscheduleid   varchar(64),
	joborder        int
);

-- util.monitor.hibernate entities (mapping files beside the classes)
create table if not exists mbserv (
	pbserv varchar(100) not null primary key, phost varchar(100), prun varchar(20), lastupdated varchar(30)
);
create table if not exists mjboss (
	pjboss varchar(100) not null primary key, phost varchar(100), prun varchar(20), lastupdated varchar(30)
);
create table if not exists mchanserv (
	phost varchar(100) not null, pbserv varchar(100) not null, pthread varchar(20), ppending varchar(20),
	pdatausage varchar(20), pmax varchar(20), lastupdated varchar(30), primary key (phost, pbserv)
);
create table if not exists mconnector (
	prunhost varchar(100) not null, pname varchar(100) not null, pconnectorname varchar(100) not null,
	pconnectortype varchar(100), plistenhost varchar(100), pport varchar(20), pstatus varchar(20), lastupdated varchar(30),
	primary key (prunhost, pname, pconnectorname)
);
create table if not exists mdproject (
	phost varchar(100) not null, pname varchar(100) not null, pdeployed varchar(20), pstatus varchar(20),
	lastupdated varchar(30), proxylist varchar(2000), connectorlist varchar(2000), autostart varchar(10),
	monitored varchar(10), priority varchar(10), killmethod varchar(20), dr varchar(10), primary key (phost, pname)
);
create table if not exists mproject (
	phost varchar(100) not null primary key, ptotal varchar(20), prun varchar(20), pstop varchar(20),
	plib varchar(20), pexcluded varchar(2000), pincluded varchar(2000), lastupdated varchar(30)
);
create table if not exists mqueue (
	phost varchar(100) not null, pqueue varchar(200) not null, pevent varchar(20), poldest varchar(30),
	lastupdated varchar(30), primary key (phost, pqueue)
);
create table if not exists mtransaction (
	thost varchar(100) not null, tbserv varchar(100) not null, tstotal varchar(20), trun varchar(20),
	tcommit varchar(20), tpending varchar(20), lastupdated varchar(30), primary key (thost, tbserv)
);
create table if not exists mdtransaction (
	thost varchar(100) not null, tname varchar(100) not null, tid varchar(100) not null, tstate varchar(20),
	telapsed varchar(20), lastupdated varchar(30), primary key (thost, tname, tid)
);
create table if not exists systemdata (
	systemid varchar(100) not null primary key, systemname varchar(200), systemtype varchar(20),
	status varchar(20), infos varchar(4000), lastupdated varchar(30)
);

-- monitor DBNotifier (and the online parsers) write alerts here
create table if not exists dash_err_msg (
	err_seq  bigint not null,
	err_date varchar(8),
	err_time varchar(6),
	err_comp varchar(200),
	err_msg  varchar(4000)
);

-- common codes: deferred domains are the rows of group 'DFDDomain' (codename host[:manager]),
-- read by agent.type.DeferredAgent and util.dfd.NumberingController
create table if not exists ism_code (
	codegroupname varchar(100) not null,
	codename      varchar(200) not null,
	primary key (codegroupname, codename)
);
