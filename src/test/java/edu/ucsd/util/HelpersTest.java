/*
 * Exercises the access-right, workflow-permission, user and subscription helpers on one
 * connection, against the emptied database. Each add is made twice to show a duplicate is stored
 * once, and presence checks return 1 or 0. Each removal is checked afterwards by presence or by
 * count. The last test passes a null connection to each helper to get its -1, empty or null
 * result, and looks up rows that do not exist.
 */
package edu.ucsd.util;

import static com.dalrovan.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 9 to 11: the share, workflow-permission, user and subscription helpers, and the null and
 * missing-row returns that their callers test for.
 */
class HelpersTest {

	/**
	 * JUnit creates a new instance for each test method, so each test opens its own connection
	 * here.
	 */
	Connection connection = DatabaseUtils.getConnection();

	@BeforeEach
	void empty() throws Exception {
		reset();
	}

	@Test
	void userSharesAreAddedOnceFoundAndRemoved() throws Exception {
		UserSharePermissions_DBUtils.Add_UserShare_Permission("ann", "ben", connection);
		UserSharePermissions_DBUtils.Add_UserShare_Permission("ann", "ben", connection);
		// The share is added twice but stored once, with subject user:ann on resource
		// userdata:ben.
		assertEquals("user:ann\tuserdata:ben\n", rows("SELECT subject, resource FROM access_rights"));
		assertEquals(1, UserSharePermissions_DBUtils.Is_UserShare_Permission_Present("ann", "ben", connection));
		// Direction matters: ben sharing with ann is a different right.
		assertEquals(0, UserSharePermissions_DBUtils.Is_UserShare_Permission_Present("ben", "ann", connection));
		UserSharePermissions_DBUtils.Remove_UserShare_Permission("ann", "ben", connection);
		assertEquals(0, UserSharePermissions_DBUtils.Is_UserShare_Permission_Present("ann", "ben", connection));
	}

	@Test
	void workflowPermissionsAreAddedOnceListedAndRemoved() throws Exception {
		WorkflowPermission_DBUtils.Add_Workflow_Permission("ann", "MOLNET", connection);
		WorkflowPermission_DBUtils.Add_Workflow_Permission("ann", "MOLNET", connection);
		assertEquals(1, WorkflowPermission_DBUtils.Is_Workflow_Permission_Present("ann", "MOLNET", connection));
		// Get_All_Workflow_Permission prints its query line and then each row. The query line is
		// cut out so that only the row is compared.
		assertEquals("user:ann\tworkflow:MOLNET\n",
			printed(() -> WorkflowPermission_DBUtils.Get_All_Workflow_Permission(connection)).replace("SELECT * FROM access_rights\n", ""));
		WorkflowPermission_DBUtils.Remove_Workflow_Permission("ann", "MOLNET", connection);
		assertEquals(0, WorkflowPermission_DBUtils.Is_Workflow_Permission_Present("ann", "MOLNET", connection));
	}

	@Test
	void allUsersLeaveOutDatasetAndTrancheAccounts() throws Exception {
		// Users named like a dataset id, or starting with tranche_, are left out of the list,
		// leaving ann and ben.
		sql("INSERT INTO users (user_id) VALUES ('ann'), ('MSV000000001'), ('tranche_x'), ('ben')");
		assertEquals(List.of("ann", "ben"), User_DBUtils.get_all_users(connection));
	}

	@Test
	void subscriptionsAreCountedMailedAndRemoved() throws Exception {
		sql("INSERT INTO users (user_id, email) VALUES ('ann', 'ann@example.org')");
		Subscription_DBUtils.add_Sub_ContinuousID("ann", 3, connection);
		// nobody has no users row but is still subscribed. The count for dataset 3 is therefore 2,
		// while the email list holds only ann's address.
		Subscription_DBUtils.add_Sub_ContinuousID("nobody", 3, connection);
		assertEquals(1, Subscription_DBUtils.check_sub_ContinuousID("ann", 3, connection));
		assertEquals(0, Subscription_DBUtils.check_sub_ContinuousID("ann", 4, connection));
		assertEquals(2, Subscription_DBUtils.get_sub_ContinuousID(3, connection));
		assertEquals(List.of("ann@example.org"), Subscription_DBUtils.get_subscriber_email_ContinuousID(3, connection));
		Subscription_DBUtils.remove_Sub_ContinuousID("ann", 3, connection);
		assertEquals(1, Subscription_DBUtils.get_sub_ContinuousID(3, connection));
		// Removing a subscription that no longer exists returns 0, while -1 comes only from a null
		// connection.
		assertEquals(0, Subscription_DBUtils.remove_Sub_ContinuousID("ann", 3, connection));
	}

	@Test
	void nullConnectionsAndMissingRows() throws Exception {
		// Without a connection, the helpers that return a count give -1 and the list helpers give
		// an empty list. get_all_users gives null instead.
		assertEquals(-1, Subscription_DBUtils.add_Sub_ContinuousID("ann", 1, null));
		assertEquals(-1, Subscription_DBUtils.remove_Sub_ContinuousID("ann", 1, null));
		assertEquals(-1, Subscription_DBUtils.get_sub_ContinuousID(1, null));
		assertTrue(Subscription_DBUtils.get_subscriber_email_ContinuousID(1, null).isEmpty());
		assertEquals(-1, UserSharePermissions_DBUtils.Add_UserShare_Permission("ann", "ben", null));
		assertEquals(-1, UserSharePermissions_DBUtils.Remove_UserShare_Permission("ann", "ben", null));
		assertEquals(-1, WorkflowPermission_DBUtils.Add_Workflow_Permission("ann", "w", null));
		assertEquals(-1, WorkflowPermission_DBUtils.Remove_Workflow_Permission("ann", "w", null));
		assertEquals(-1, WorkflowPermission_DBUtils.Get_All_Workflow_Permission(null));
		assertNull(User_DBUtils.get_all_users(null));
		assertTrue(Massive_DBUtils.get_All_MassiveDataset(null).isEmpty());
		assertTrue(ContinuousID_DBUtils.get_CI_Jobs(1, null).isEmpty());
		assertEquals(-1, LibraryDatabaseUtils.Add_New_Spectrum("f", 1, 1, "T", null));

		// Lookups of an absent spectrum, annotation or job report return null rather than
		// throwing.
		assertNull(LibraryDatabaseUtils.Get_Spectrum_Info("CCMSLIB00000000099", connection));
		assertNull(LibraryDatabaseUtils.Get_Annotation_Recent("CCMSLIB00000000099", connection));
		assertNull(ContinuousID_DBUtils.get_CI_report("T9", 1, connection));
	}
}
