package com.galtetia.transformer.mapper;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.transformer.exception.RuleParserException;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.ruleparser.Executor;

/**
 * Convert객체를 통해 데이터 매핑을 수행하는 로직으로 Executor를 이용하여 룰을 파싱하고 실행한다.
 *
 */
public class Mapper {
    protected RuleCacheManager mgr = null;
    Executor executor = new Executor();
    
    //프로젝트명
    String projectName;

    /**
     * 프로젝트명을 받아 Mapper 객체를 생성한다.
     */
    public Mapper(String projectName) {
        this.projectName = projectName;
    }

    /**
     * 룰의 INTF_ID를 프로젝트명으로 바꾼 뒤 Executor로 룰을 파싱하고 실행한다.
     */
    public Object convert(Object[] inputs, String rule) throws TransformerException {
        // Rules are logged at level 2 and above.
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("mapper rule name : {}", rule);

        // INTF_ID가 rule에 존재하는 경우 해당 데이터를 프로젝트명으로 변경
        if(rule.indexOf("INTF_ID") != -1) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("function contains integration service id. INTF_ID is changed to  " + projectName);
            // replaceAll treats INTF_ID as a regular expression and projectName as a replacement;
            // '$' or '\' in the project name would be read as group syntax.
            rule = rule.replaceAll("INTF_ID", projectName);
        }

        // The shared executor is reinitialized on every call, so one Mapper must not convert from
        // two threads at once.
        executor.initialize(inputs);
        try {
            return executor.execute(executor.parse(rule));
        } catch (RuleParserException e) {
            DefaultLogger.logE(e, "DataMapper.convert(Object[], String[], String[], String) - Convert is failed. convert rule : " + rule);
            // Parse and execution failures surface as code 320.
            throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, e.getMessage(), e);
        }
    }

}
