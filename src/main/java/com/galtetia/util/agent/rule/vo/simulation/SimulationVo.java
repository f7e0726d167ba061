/*
 * Plain data holder for a simulation record, carrying its id, name, type, a message, and key field
 * offset and length values. It holds the integration service twice, as integrationServiceId and as
 * an IntegrationServiceVo object. Nothing here keeps the two in step, so a caller that changes one
 * must update the other itself. Fields are public, and the accessors add no checks or defaults.
 */
package com.galtetia.util.agent.rule.vo.simulation;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.integration.IntegrationServiceVo;

public class SimulationVo extends RuleVo {

    /**
     * Fixed serialization ID; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String simulationType;
    public String integrationServiceId;
    public Integer keyFIeldOffset;
    public Integer keyFieldLength;
    public String message;
    public IntegrationServiceVo integrationService;

    public SimulationVo() {
    }

    /**
     * Sets only the id; every other field starts null.
     */
    public SimulationVo(String id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimulationType() {
        return this.simulationType;
    }

    public void setSimulationType(String simulationType) {
        this.simulationType = simulationType;
    }

    public String getIntegrationServiceId() {
        return this.integrationServiceId;
    }

    public void setIntegrationServiceId(String integrationServiceId) {
        this.integrationServiceId = integrationServiceId;
    }

    /**
     * The accessor names follow the field's spelling, keyFIeldOffset. Renaming the field without
     * its accessors, or the reverse, breaks that pairing.
     */
    public Integer getKeyFIeldOffset() {
        return this.keyFIeldOffset;
    }

    public void setKeyFIeldOffset(Integer keyFIeldOffset) {
        this.keyFIeldOffset = keyFIeldOffset;
    }

    public Integer getKeyFieldLength() {
        return this.keyFieldLength;
    }

    public void setKeyFieldLength(Integer keyFieldLength) {
        this.keyFieldLength = keyFieldLength;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored object as is; it is not looked up from integrationServiceId.
     */
    public IntegrationServiceVo getIntegrationService() {
        return this.integrationService;
    }

    public void setIntegrationService(IntegrationServiceVo integrationService) {
        this.integrationService = integrationService;
    }


}
