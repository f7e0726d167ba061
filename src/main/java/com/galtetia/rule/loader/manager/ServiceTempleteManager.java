/*
 * Loads a service template rule with its entries and their routing. For each entry, keyed by rule
 * id and the entry's order, it reads the service routes and the route inputs. For simultaneous
 * entries only, it also reads the simultaneous inputs and services. The four DAOs are created once
 * and reused for every entry.
 */
package com.galtetia.rule.loader.manager;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.entity.servicemap.SimultaneousService;
import com.galtetia.rule.loader.RuleFileManagerImpl;
import com.galtetia.rule.loader.dao.servicemodel.RouteInputDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceEntityDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceRouteDAO;
import com.galtetia.rule.loader.dao.servicemodel.ServiceTempleteDAO;
import com.galtetia.rule.loader.dao.servicemodel.SimulRouteInputDAO;
import com.galtetia.rule.loader.dao.servicemodel.SimultaneousServiceDAO;

import java.sql.SQLException;

public class ServiceTempleteManager extends RuleFileManagerImpl
{
	public ServiceTempleteManager(CommonDatabase db)
	{
		super("serviceTemplete",db);
	}
	
	public String[] getList() throws SQLException
	{
		ServiceTempleteDAO dao = new ServiceTempleteDAO(db);
		return dao.getList();
	}

	public Rule load(String ruleId) throws SQLException
	{
		ServiceTempleteDAO dao = new ServiceTempleteDAO(db);
		ServiceTemplete st = dao.getServiceTemplete(ruleId);
		if(st!=null)
		{
			st.setVersion(System.currentTimeMillis());
			//获取分发服务模板的全部条目信息
			ServiceEntityDAO seDAO = new ServiceEntityDAO(db);
			ServiceEntity[] entitys = seDAO.getServiceEntities(ruleId);
			st.setServices(entitys);
			//获取全部分发路由信息
			ServiceRouteDAO routeDAO = new ServiceRouteDAO(db);
			//获取全部输入类型中所支持的参数配置
			RouteInputDAO routeInputDAO = new RouteInputDAO(db);
			//获取并发服务请求的全部输入参数
			SimulRouteInputDAO simInputDAO = new SimulRouteInputDAO(db);
			//获取全部并发服务请求
			SimultaneousServiceDAO simuRouteDAO = new SimultaneousServiceDAO(db);
			for(int i=0;i<entitys.length;i++)
			{
				ServiceRoute[] routes = routeDAO.getServiceRoutes(ruleId,entitys[i].getOrder());
				//初始化路由表达式匹配规则
				for(int j=0;routes!=null&&j<routes.length;j++)
					routes[j].initMatcher(entitys[i].getRouteMethod());
				entitys[i].setServiceRoutes(routes);
				//获取全部分发路由的相关参数信息
				entitys[i].setRouteInputs(routeInputDAO.getRouteInputs(ruleId,entitys[i].getOrder()));
				// Entries that are not simultaneous leave simInputs and simServices unset.
				if(entitys[i].isSimultaneous())
				{
					//只有并发条目才获取并发服务请求所需的参数
					entitys[i].setSimInputs(simInputDAO.getSimulRouteInputs(ruleId,entitys[i].getOrder()));
					SimultaneousService[] sims = simuRouteDAO.getSimultaneousService(ruleId,entitys[i].getOrder());
					//初始化路由表达式匹配规则
					for(int j=0;sims!=null&&j<sims.length;j++)
						sims[j].initMatcher(entitys[i].getSimulRouteMethod());
					entitys[i].setSimServices(sims);
				}
			}
		}
		return st;
	}
}
