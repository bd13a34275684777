package vpop.kkk.kozvetito.utils;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import vpop.kkk.kozvetito.adapter.loader.AdapterXmlDefLoaderImpl;
import vpop.kkk.kozvetito.dao.AdapterDAOImpl;
import vpop.kkk.kozvetito.dao.WorkflowDAOImpl;
import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.WorkflowDTO;
import vpop.kkk.kozvetito.logic.AdapterLogicImpl;
import vpop.kkk.kozvetito.logic.WorkflowLogicImpl;
import vpop.kkk.kozvetito.workflow.loader.WorkflowXmlDefLoaderImpl;

/**
 * Stores an adapter or a workflow definition file in the database:
 * {@code XmlDefLoaderCommand adapter|workflow <file>}. An adapter whose id is already stored is
 * updated; a workflow is inserted. The database is named by the system properties
 * kozvetito.jdbc.url, kozvetito.jdbc.user and kozvetito.jdbc.password, as in the web
 * application's settings. Exit code 0: stored, 1: refused (the reason is printed), 2: usage.
 */
public class XmlDefLoaderCommand {

	public static void main(String[] args) {
		if (args.length != 2 || !("adapter".equals(args[0]) || "workflow".equals(args[0]))) {
			System.err.println("usage: XmlDefLoaderCommand adapter|workflow <file>");
			System.exit(2);
		}
		OracleDataSource ds = new OracleDataSource();
		ds.setURL(System.getProperty("kozvetito.jdbc.url", "jdbc:postgresql://127.0.0.1:54320/kkk"));
		ds.setUser(System.getProperty("kozvetito.jdbc.user", "kkk"));
		ds.setPassword(System.getProperty("kozvetito.jdbc.password"));
		try {
			System.out.println(load(ds, args[0], args[1]));
		} catch (Exception ex) {
			System.err.println(args[1] + " is refused: " + ex);
			System.exit(1);
		}
	}

	/**
	 * Reads the file with the loader of its kind and stores it in one transaction.
	 */
	public static String load(DataSource ds, String kind, String file) throws Exception {
		InputStream inp = new FileInputStream(file);
		TransactionTemplate tx = new TransactionTemplate(new DataSourceTransactionManager(ds));
		try {
			if ("adapter".equals(kind)) {
				final AdapterDTO adapter = new AdapterXmlDefLoaderImpl().loadXmlDef(inp);
				final AdapterLogicImpl adapterLogic = new AdapterLogicImpl();
				adapterLogic.setAdapterDAO(new AdapterDAOImpl());
				adapterLogic.setDataSource(ds);
				final boolean doInsert = adapterLogic.getAdapter(adapter.getId()) == null;
				tx.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						adapterLogic.insertUpdateAdapter(adapter, doInsert);
					}
				});
				return "Adapter " + adapter.getId() + " " + adapter.getTechnev() + (doInsert ? " inserted" : " updated");
			} else {
				final WorkflowDTO workflow = new WorkflowXmlDefLoaderImpl().loadXmlDef(inp);
				final WorkflowLogicImpl workflowLogic = new WorkflowLogicImpl();
				WorkflowDAOImpl workflowDAO = new WorkflowDAOImpl();
				workflowDAO.setLobHandler(new DefaultLobHandler());
				workflowLogic.setWorkflowDAO(workflowDAO);
				workflowLogic.setDataSource(ds);
				tx.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						workflowLogic.insertWorkflow(workflow);
					}
				});
				return "Workflow " + workflow.getId() + " " + workflow.getTechnev() + " inserted";
			}
		} finally {
			inp.close();
		}
	}
}
