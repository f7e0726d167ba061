<service name="${servicename}">
	<description>${servicename}</description>
	<parameter name="ServiceClass">${parametername}</parameter>
	<operation name="${method}">
		<messageReceiver class="org.apache.axis2.rpc.receivers.RPCMessageReceiver"/>
	</operation>
</service>
