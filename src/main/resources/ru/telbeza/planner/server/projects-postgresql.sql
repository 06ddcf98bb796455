-- Main planner schema on PostgreSQL: the PROJECTS table that database/Projects reads and writes.
-- gdkaccount and password are filled in at insert time, as Projects.createPgUser reads them back.
CREATE TABLE projects (
  proj_id    serial PRIMARY KEY,
  project    varchar(255) NOT NULL UNIQUE,
  jobmgrname varchar(255),
  path       varchar(1024),
  version    varchar(32),
  type       varchar(32),
  authgroup  varchar(255),
  partition  integer,
  gdkaccount varchar(63),
  password   varchar(255)
);

CREATE FUNCTION projects_account() RETURNS trigger AS $$
BEGIN
  IF NEW.gdkaccount IS NULL THEN NEW.gdkaccount := 'gd' || NEW.proj_id; END IF;
  IF NEW.password IS NULL THEN NEW.password := md5(random()::text); END IF;
  RETURN NEW;
END
$$ LANGUAGE plpgsql;

CREATE TRIGGER projects_account BEFORE INSERT ON projects
  FOR EACH ROW EXECUTE PROCEDURE projects_account();
