<project name="${interfacename}" default="aar" basedir=".">
	<property name="package.name" value="${pakagename}"/>
	<target name="compile">
		<mkdir dir="build/classes"/>
		<javac srcdir="src" destdir="build/classes" includeantruntime="false"/>
	</target>
	<target name="aar" depends="compile">
		<copy todir="build/classes/META-INF">
			<fileset dir="src/${pakagename?replace('.', '/')}/META-INF"/>
		</copy>
		<jar destfile="build/${interfacename}.aar" basedir="build/classes"/>
	</target>
</project>
