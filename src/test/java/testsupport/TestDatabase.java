package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.io.IOUtils;
import org.junit.rules.ExternalResource;

/**
 * A throwaway PostgreSQL cluster with the schema, started the way the README starts the database
 * (007_vpop/src/main/scripts/pgcluster.sh) in a temp folder on a free loopback port, and stopped
 * and removed afterwards. Use as {@code @ClassRule public static TestDatabase db = new TestDatabase();}
 */
public class TestDatabase extends ExternalResource {

    private static final String SCRIPT = "007_vpop/src/main/scripts/pgcluster.sh";

    private Path dir;
    private int port;

    @Override
    protected void before() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = Files.createTempDirectory("pgcluster");
        run("start", dir.toString(), String.valueOf(port));
    }

    @Override
    protected void after() {
        try {
            run("stop", dir.toString());
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return "jdbc:postgresql://127.0.0.1:" + port + "/kkk";
    }

    /** The Oracle client stand-in's data source on the cluster (user kkk). */
    public DataSource getDataSource() {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL(getUrl());
        ds.setUser("kkk");
        return ds;
    }

    private static void run(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 2];
        command[0] = "bash";
        command[1] = SCRIPT;
        System.arraycopy(args, 0, command, 2, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = IOUtils.toString(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IllegalStateException("pgcluster.sh " + args[0] + " failed:\n" + out);
        }
    }
}
