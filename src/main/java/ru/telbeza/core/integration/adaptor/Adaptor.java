/*
 * Runs a message through the router, which must be set before run is called.
 */
package ru.telbeza.core.integration.adaptor;

public class Adaptor {

  private Router router_;
  
  public Router getRouter() {
      return router_;
  }

  public void setRouter(Router router) {
      this.router_ = router;
  }

  public Message run(Message msg ) {
      return router_.process(msg);
  }
}
