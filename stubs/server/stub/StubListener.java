// Surefire RunListener that runs the stand-in servers (StubServer: www.media-server.example, videos.example,
// www.updates.example, updates.example, quizmail.example, www.appservice.example) inside the test JVM.
// It starts them before any test class, so before Robolectric installs Conscrypt, and stops them at the end.
// With -Dstub.external=true it does nothing (a separate StubServer process is used instead).
package stub;

import java.nio.file.Path;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StubListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (Boolean.getBoolean("stub.external")) return;
        StubServer.start(Path.of(System.getProperty("stub.dir", "stubs")), 80, 443);
    }

    @Override
    public void testRunFinished(Result result) {
        if (!Boolean.getBoolean("stub.external")) StubServer.stop();
    }
}
