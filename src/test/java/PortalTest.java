import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu row 6, then fire on its screen: the MIDlet hands its URL to platformRequest and ends. */
public class PortalTest {
  @Test
  public void opensItsUrlAndEnds() throws Exception {
    assertEquals("http://localhost/portal", Phone.follow(6));
    assertTrue(Phone.ended());
  }
}
