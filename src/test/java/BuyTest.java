import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu row 0, then fire on its screen: the MIDlet hands its URL to platformRequest and ends. */
public class BuyTest {
  @Test
  public void opensItsUrlAndEnds() throws Exception {
    assertEquals("http://localhost/buy", Phone.follow(0));
    assertTrue(Phone.ended());
  }
}
