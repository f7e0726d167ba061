/*
 * Identifies one mapping unit by mapping id and index, with value equality over both fields, so
 * instances can act as map keys or set members.
 */
package com.galtetia.util.agent.rule.vo.codemap;

import com.galtetia.util.agent.rule.vo.RuleVo;

public class CodeMapUnitIdVo extends RuleVo{

	private static final long serialVersionUID = -9083733524235038063L;
	public String mappingId;

	public Integer mappingIndex;

    public CodeMapUnitIdVo() {
    }

    public CodeMapUnitIdVo(String mappingId, Integer mappingIndex) {
		this.mappingId = mappingId;
		this.mappingIndex = mappingIndex;
	}

	public String getMappingId() {
		return this.mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public Integer getMappingIndex() {
		return this.mappingIndex;
	}

	public void setMappingIndex(Integer mappingIndex) {
		this.mappingIndex = mappingIndex;
	}

    @Override
	public boolean equals(Object obj) {
		// A field matches when both sides are null, or both are non-null and equal. The instanceof
		// test lets subclass instances compare equal, and the inherited RuleVo flags are not
		// compared.
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof CodeMapUnitIdVo)) {
			return false;
		}
		CodeMapUnitIdVo cast = (CodeMapUnitIdVo) obj;

		if ((getMappingId() == cast.getMappingId())
				|| (getMappingId() != null && cast.getMappingId() != null

				&& getMappingId().equals(cast.getMappingId()))) {
		} else {
			return false;
		}
		if ((getMappingIndex() == cast.getMappingIndex())
				|| (getMappingIndex() != null && cast.getMappingIndex() != null

				&& getMappingIndex().equals(cast.getMappingIndex()))) {
		} else {
			return false;
		}

		return true;
	}

    @Override
	public int hashCode() {
		// Combines the fields as 37 * previous + field hash, starting from 17. For example, a null
		// mappingId and a mappingIndex of 5 give 37 * 629 + 5 = 23278.
		int result = 17;
		result = 37 * result + (getMappingId() == null ? 0 : getMappingId().hashCode());
		result = 37 * result + (getMappingIndex() == null ? 0 : getMappingIndex().intValue());

		return result;
	}



}
