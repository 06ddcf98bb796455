package ru.telbeza.core.foundation.gcomponent;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Messages a component receives from the components it is connected to.
 */
class GComponentTest {

    /** A datatype given as a Class, as DataService.notifyUpdate sets it, is logged by the receiver, not thrown at the sender. */
    @Test
    void aDatatypeGivenAsAClassDoesNotBreakTheSender() {
        DataSelector<List<String>> sender = new DataSelector<>("sender", null);
        sender.connectComponent(new DataServiceManager(null));
        assertDoesNotThrow(() -> sender.notifyUpdate(DataService.UPDATE_DATA, Arrays.asList("a")));
    }
}
