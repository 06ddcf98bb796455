-- Stand-in for the XPS database manager (the outside XPS product), on PostgreSQL.
-- Plainest form of what the code queries: the sites and projects the manager account reads
-- (XpsDataBase), the type list and the dictionary tables d_* the project accounts read when they
-- write a table (XpsRequestDataBase), the dictionary views dv_* DumpMain reads
-- (tools/datadictionary/XpsDatabaseAccess), and project.setlastupdate().
-- Run as a superuser in the XPS database; the manager account reads its tables through
-- "search_path = xpsmanager" (load.sh), each project account has its own schema (project.sql).

create schema xpsmanager;
create schema project;

create table xpsmanager.xpssite (namesit varchar(32) primary key, host varchar(64), orahost varchar(64),
  xpsbase varchar(64), lsnport integer);
create table xpsmanager.projects (project varchar(32) primary key, namesit varchar(32) references xpsmanager.xpssite,
  xpsaccount varchar(32), xpspassword varchar(64), lastupdate timestamp);

create table xpsmanager.xpstype (type varchar(8) primary key, typname varchar(64));
insert into xpsmanager.xpstype values ('HZ', 'Horizons'), ('RG', 'Regional statics'), ('FD', 'Water bottoms'),
  ('MU', 'Mutes'), ('VI', 'Velocities'), ('SGD', '3D Geometry'), ('ST', 'Statics'), ('XYZ', 'Scatters'),
  ('ANY', 'Others'), ('QFT', 'Absorptions'), ('XY', 'Coordinates'), ('ED', 'Editions'), ('EL', 'Elevations'),
  ('GX', 'Gains'), ('LIM', 'Limits'), ('POLY', 'Polygons'), ('SPR', 'Spreads'), ('WELL', 'Wells'),
  ('AZAN', 'Azimuthal anisotropies'), ('SEL', 'Selections'), ('LMO', 'Correspondences'), ('FCN', 'F filters'),
  ('FKF', 'FKCH filters');

-- Dictionary: formats, dimensions, families, attributes, parameters, data types, domains, attribute sets
create table xpsmanager.d_formats (id integer primary key, code varchar(8), name varchar(32));
insert into xpsmanager.d_formats values (1, 'INT', 'Integer'), (2, 'FLT', 'Float'), (3, 'DBL', 'Double'),
  (4, 'IN64', 'Long'), (5, 'CH16', 'String'), (6, 'CH32', 'String'), (7, 'CH64', 'String'), (8, 'PAR', 'Integer');

create table xpsmanager.d_dimensions (id integer primary key, code varchar(16), name varchar(16));
insert into xpsmanager.d_dimensions values (1, '', ''), (2, 'ms', 'ms'), (3, 'm', 'm'), (4, 'm/s', 'm/s'),
  (5, 'deg', 'deg');

create table xpsmanager.d_families (id integer primary key, name varchar(32));
insert into xpsmanager.d_families values (1, 'Keys'), (2, 'Times'), (3, 'Depths'), (4, 'Distances'),
  (5, 'Velocities'), (6, 'Statics'), (7, 'Parameters');

create table xpsmanager.d_attributes (id integer primary key, code varchar(16), name varchar(64),
  kfam integer references xpsmanager.d_families, kfmt integer references xpsmanager.d_formats,
  kdim integer references xpsmanager.d_dimensions);
insert into xpsmanager.d_attributes values (1, 'CDP', 'CDP', 1, 1, 1), (2, 'INL', 'Inline', 1, 1, 1),
  (3, 'CRL', 'Crossline', 1, 1, 1), (4, 'SPN', 'Source', 1, 1, 1), (5, 'RPN', 'Receiver', 1, 1, 1),
  (6, 'TIME', 'Time', 2, 2, 2), (7, 'FD', 'Water Bottom', 3, 2, 3), (8, 'OFF', 'Offset', 4, 2, 3),
  (9, 'MUT', 'Mute', 2, 2, 2), (10, 'VEL', 'Velocity', 5, 2, 4), (11, 'DPTH', 'Depth', 3, 2, 3),
  (12, 'ST', 'Statics', 6, 2, 2), (13, 'SGD', '3D Geometry', 7, 8, 1);

create table xpsmanager.d_types (id integer primary key, code varchar(8), name varchar(64));
insert into xpsmanager.d_types values (1, 'FD', 'Water bottom'), (2, 'HZ', 'Horizon'), (3, 'MU', 'Mute'),
  (4, 'ST', 'Static'), (5, 'VI', 'Velocity'), (6, 'SGD', '3D Geometry');

create table xpsmanager.d_parameters (id integer primary key, code varchar(16), name varchar(64),
  ktyp integer references xpsmanager.d_types, kfmt integer references xpsmanager.d_formats,
  kdim integer references xpsmanager.d_dimensions);
insert into xpsmanager.d_parameters values (1, 'XOR', 'X origin', 6, 3, 3), (2, 'YOR', 'Y origin', 6, 3, 3),
  (3, 'AZX', 'X azimuth', 6, 3, 5), (4, 'AZY', 'Y azimuth', 6, 3, 5), (5, 'DX', 'X step', 6, 3, 3),
  (6, 'DY', 'Y step', 6, 3, 3), (7, 'FCRL', 'First crossline', 6, 1, 1), (8, 'LCRL', 'Last crossline', 6, 1, 1),
  (9, 'FINL', 'First inline', 6, 1, 1), (10, 'LINL', 'Last inline', 6, 1, 1);

-- A domain is keyed by its attributes, in order (ordnb)
create table xpsmanager.d_domains_master (id integer primary key, code varchar(16), name varchar(64));
insert into xpsmanager.d_domains_master values (1, '2D', 'CDP'), (2, '3D', 'Bin'), (3, 'SRC', 'Source'),
  (4, 'RCV', 'Receiver'), (5, 'ANY', 'No domain');
create table xpsmanager.d_domains_details (id integer references xpsmanager.d_domains_master,
  key integer references xpsmanager.d_attributes, ordnb integer);
insert into xpsmanager.d_domains_details values (1, 1, 1), (2, 2, 1), (2, 3, 2), (3, 4, 1), (4, 5, 1);

create table xpsmanager.d_listattrs_master (id integer primary key, code varchar(16));
insert into xpsmanager.d_listattrs_master values (1, 'FD'), (2, 'HZ'), (3, 'MU'), (4, 'MUFD'), (5, 'ST'), (6, 'VI');
create table xpsmanager.d_listattrs_details (id integer references xpsmanager.d_listattrs_master,
  key integer references xpsmanager.d_attributes, mandatory boolean);
insert into xpsmanager.d_listattrs_details values (1, 7, true), (2, 6, true), (3, 8, true), (3, 9, true),
  (4, 7, true), (4, 8, true), (4, 9, true), (5, 12, true), (6, 6, true), (6, 10, false), (6, 11, false);

-- Which attribute sets a data type has in each domain, and the table that holds them
create table xpsmanager.d_types_tables (ktyp integer references xpsmanager.d_types,
  kdom integer references xpsmanager.d_domains_master, klst integer references xpsmanager.d_listattrs_master,
  table_name varchar(64));
insert into xpsmanager.d_types_tables values (1, 1, 1, '2D Water bottom'), (1, 2, 1, '3D Water bottom'), (2, 1, 2, '2D Horizon'),
  (2, 2, 2, '3D Horizon'), (3, 1, 3, '2D Mute'), (3, 1, 4, '2D Mute water bottom'), (3, 2, 3, '3D Mute'),
  (3, 2, 4, '3D Mute water bottom'), (4, 1, 5, '2D Static'), (4, 4, 5, 'Receiver Static'), (4, 3, 5, 'Source Static'),
  (5, 1, 6, '2D Velocity'), (5, 2, 6, '3D Velocity');

-- Dictionary views read by DumpMain
create table xpsmanager.dv_info (dversion numeric, ddate date);
insert into xpsmanager.dv_info values (1.0, date '2026-12-12');

create view xpsmanager.dv_family_attributes as
  select fa.name family, a.code, a.name, d.code dimension, f.name type
  from xpsmanager.d_attributes a, xpsmanager.d_families fa, xpsmanager.d_formats f, xpsmanager.d_dimensions d
  where a.kfam = fa.id and a.kfmt = f.id and a.kdim = d.id and f.code <> 'PAR';
create view xpsmanager.dv_listattrs as
  select m.code, a.code attr, d.mandatory from xpsmanager.d_listattrs_master m, xpsmanager.d_listattrs_details d,
  xpsmanager.d_attributes a where m.id = d.id and d.key = a.id;
create view xpsmanager.dv_domains as
  select m.code, m.name, a.code attr from xpsmanager.d_domains_master m, xpsmanager.d_domains_details d,
  xpsmanager.d_attributes a where m.id = d.id and d.key = a.id order by m.code, d.ordnb;
create view xpsmanager.dv_types as select code, name from xpsmanager.d_types;
create view xpsmanager.dv_types_tables as
  select t.name type, m.code domain, l.code listattr, tt.table_name from xpsmanager.d_types_tables tt,
  xpsmanager.d_types t, xpsmanager.d_domains_master m, xpsmanager.d_listattrs_master l
  where tt.ktyp = t.id and tt.kdom = m.id and tt.klst = l.id;

-- Called by a project account after each write: stamps its project
create function project.setlastupdate() returns varchar language sql security definer as
  $$ update xpsmanager.projects set lastupdate = now() where lower(xpsaccount) = lower(session_user)
     returning 'OK' $$;

grant usage on schema xpsmanager, project to public;
grant select on all tables in schema xpsmanager to public;
grant execute on function project.setlastupdate() to public;
