/*
 * Checks that the Unix checker grants editing on a template project whose authorization group is
 * the last group name the current system user belongs to. It runs `id -nG`, takes the last name on
 * its output line, and builds a context for project P1 whose only data service is a proxy.
 */
package ru.telbeza.planner.component.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectAuthorizationCheckerProvider.UnixProjectAuthorizationChecker;
import ru.telbeza.planner.data.Project;

/**
 * The editing rights that the Unix checker gives on a template project.
 */
class ProjectAuthorizationCheckerProviderTest {

	@Test
	void templateRestrictedToTheUsersLastGroupIsEditable() throws Exception {
		// Needs a Unix-like `id` command on the path; `-nG` prints the user's group names
		// space-separated on one line.
		Process id = new ProcessBuilder("id", "-nG").start();
		String[] groups = new BufferedReader(new InputStreamReader(id.getInputStream())).readLine().split(" ");
		Project project = new Project();
		project.setProject("P1");
		project.setType("Template");
		project.setAuthGroup(groups[groups.length - 1]);
		GDContext ctx = new GDContext();
		ctx.setProject("P1");
		ServiceManager services = new ServiceManager();
		// For any method named load, whatever its arguments, the proxy returns a one-element list
		// holding the project; for every other method it returns null.
		services.register("DATA", (DataServiceI) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataServiceI.class }, (proxy, method, args) ->
						method.getName().equals("load") ? Collections.singletonList(project) : null));
		ctx.registerInput(ServiceManager.class, services);

		assertTrue(new UnixProjectAuthorizationChecker().checkEdition(new ProjectDescriptionModel(ctx)));
	}
}
