package ru.telbeza.core.integration.adaptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains processors, feeding each output to the next in insertion order; with no processors the
 * input message is returned unchanged.
 */
public class Router {

  List <MessageProcessorI> messageProcessors_ = new ArrayList<MessageProcessorI>();
  
  public Message process(Message msg ) {
      Message input = msg;
      for (MessageProcessorI p : messageProcessors_) {
        input = p.process(input);
      }
      return input;
  }

  public void addProcess(MessageProcessorI process) {
      messageProcessors_.add(process);
  }

    /**
     * Returns the live list, so processors added through it take part in process.
     */
    public List<MessageProcessorI> getProcessors() {
        return messageProcessors_;
    }

}
