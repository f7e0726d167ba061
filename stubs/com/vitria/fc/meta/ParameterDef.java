// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.meta;

public interface ParameterDef {
    String getName();
    TypeExpr getType();
}
