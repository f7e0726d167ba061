// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.sdk.project;

import com.vitria.project.ProjectDef;
import com.vitria.project.ProjectInfo;
import com.vitria.project.ProjectJar;

public class ProjectLib {
    public static ProjectDef getProjectDef(ProjectJar jar) { return new ProjectDef(new ProjectInfo(jar.name, jar.version)); }
}
