-- Stand-in for an XPS project account (the outside XPS product), on PostgreSQL.
-- Plainest form of the tables the code reads and writes for a project whose account starts with
-- "X_" (XpsDataBase: full database; XpsFullRequestDataBase, XpsRequestDataBase write path,
-- XpsGridsReader/Writer, CreateXpsViewCtrl). Run as the project account, in its own schema
-- (named as the account); the data tables the code creates go to the same schema.

create sequence seq_idents;
create sequence seq_versions;
create sequence seq_tables;
create sequence seq_tabidents;
create sequence seq_attributes;
create sequence seq_vectors;
create sequence seq_views;

create table idents (idenid integer primary key, ident varchar(64) unique);
create table versions (versid integer primary key, version varchar(64), type varchar(8));
-- istable: 'T' a table, 'V' a view
create table tables (tablid integer primary key, versid integer, type varchar(16), name varchar(64),
  domain varchar(16), oraname varchar(64), istable char(1) default 'T');
-- one row per table and ident; tablename: the data table of its own, else rows of oraname with this ortabid
create table tabidents (ortabid integer primary key, idenid integer, tablid integer, tablename varchar(64),
  cuser varchar(32), uuser varchar(32), ctime bigint, utime bigint, cclient varchar(64), uclient varchar(64),
  isprotected char(1) default 'N', impdata char(1) default 'Y', nrows integer default 0, tbsze bigint default 0);
create table attributes (attrid integer primary key, tablid integer, class varchar(16), name varchar(64),
  iskey integer, ordernb integer, format varchar(8), dimension varchar(16), unit varchar(16));
create table vectorinfo (vectid integer primary key, attrid integer, ortabid integer, minimum varchar(32),
  maximum varchar(32), vsize bigint);

-- Views: a view of a version groups tables (viewtablist) and picks attributes of them (viewattrlist)
create table viewtables (viewid integer primary key, versid integer, domain varchar(16), xpstype varchar(16),
  name varchar(64), nbtab integer);
create table viewtablist (vtablid integer primary key, viewid integer, tablid integer, groupnb integer);
create table viewattrlist (vtablid integer, attrid integer, class varchar(16), name varchar(64), ordernb integer);

-- Shared data tables (oraname): 3D geometry grids and seismic
create table sgd (ortabid integer, xor double precision, yor double precision, azx double precision,
  azy double precision, dx double precision, dy double precision, fcrl integer, lcrl integer, finl integer,
  linl integer);
create table seismic (ortabid integer, versid integer, idenid integer);
