create table if not exists SOLACE_TOPIC (
  SOLACE_TOPIC_IN varchar(255) primary key,
  PRIORITY number not null
);
