import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu row 5, then fire on its screen: the MIDlet hands its URL to platformRequest and ends. */
public class CommunityTest {
  @Test
  public void opensItsUrlAndEnds() throws Exception {
    assertEquals("http://localhost/community", Phone.follow(5));
    assertTrue(Phone.ended());
  }
}
